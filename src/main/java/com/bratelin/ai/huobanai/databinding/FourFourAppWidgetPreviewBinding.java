package com.bratelin.ai.huobanai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bratelin.ai.huobanai.R;

/**
 * Wraps a layout with no required children. Both fields hold the same RelativeLayout, which is the
 * root.
 */
public final class FourFourAppWidgetPreviewBinding {
    private final RelativeLayout rootLayout;
    public final RelativeLayout rootView;

    public static FourFourAppWidgetPreviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup)null, false);
    }

    public View getRoot() {
        return this.getRootLayout();
    }

    /**
     * The root is always inflated unattached, and attaching is done by hand afterwards only when
     * asked for.
     */
    public static FourFourAppWidgetPreviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.four_four_app_widget_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    public RelativeLayout getRootLayout() {
        return this.rootLayout;
    }

    private FourFourAppWidgetPreviewBinding(RelativeLayout rootLayout, RelativeLayout rootView) {
        this.rootLayout = rootLayout;
        this.rootView = rootView;
    }

    public static FourFourAppWidgetPreviewBinding bind(View rootView) {
        // A null root is rejected up front with the message rootView, because no child lookup here
        // would catch it. A root that is not a RelativeLayout makes the cast throw.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        } else {
            RelativeLayout rootView2 = (RelativeLayout)rootView;
            return new FourFourAppWidgetPreviewBinding((RelativeLayout)rootView, rootView2);
        }
    }
}
