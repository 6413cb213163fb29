/*
 * Binds two_two_app_widget_preview, a layout whose binding performs no child lookups. bind only
 * checks the root for null and casts it to RelativeLayout, and both fields, the private root and
 * the public rootView, hold that same view.
 */
package com.bratelin.ai.huobanai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bratelin.ai.huobanai.R;

public final class TwoTwoAppWidgetPreviewBinding {
    private final RelativeLayout root;
    public final RelativeLayout rootView;

    public static TwoTwoAppWidgetPreviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TwoTwoAppWidgetPreviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View inflate = inflater.inflate(R.layout.two_two_app_widget_preview, parent, false);
        if (attachToParent) {
            parent.addView(inflate);
        }
        return bind(inflate);
    }

    public View getRoot() {
        return getRootLayout();
    }

    public RelativeLayout getRootLayout() {
        return this.root;
    }

    private TwoTwoAppWidgetPreviewBinding(RelativeLayout root, RelativeLayout rootView) {
        this.root = root;
        this.rootView = rootView;
    }

    public static TwoTwoAppWidgetPreviewBinding bind(View rootView) {
        // A null root throws a NullPointerException whose message is just the parameter name. A
        // root that is not a RelativeLayout throws ClassCastException at the cast.
        if (rootView != null) {
            RelativeLayout relativeLayout = (RelativeLayout) rootView;
            return new TwoTwoAppWidgetPreviewBinding(relativeLayout, relativeLayout);
        }
        throw new NullPointerException("rootView");
    }
}
