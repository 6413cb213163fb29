package com.bratelin.ai.huobanai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.bratelin.ai.huobanai.R;

/**
 * Holds the views of the four by two widget layout, looked up once when bound.
 */
public final class FourTwoAppWidgetBinding {
    private final RelativeLayout rootView;
    public final ImageView cyber;
    public final TextView cyberText;
    public final RelativeLayout llTr;
    public final TextView noBubbleText;
    public final RelativeLayout rlWidget;
    public final ImageView trImg;
    public final ImageView widgetBg;

    /**
     * With no parent, the layout parameters declared on the root are not applied.
     */
    public static FourTwoAppWidgetBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup)null, false);
    }

    public View getRoot() {
        return this.getRootLayout();
    }

    /**
     * The root is always inflated unattached so that bind sees it directly. Attaching is done by
     * hand afterwards only when asked for.
     */
    public static FourTwoAppWidgetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.four_two_app_widget, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    public RelativeLayout getRootLayout() {
        return this.rootView;
    }

    private FourTwoAppWidgetBinding(RelativeLayout rootView, ImageView cyber, TextView cyberText, RelativeLayout llTr, TextView noBubbleText, RelativeLayout rlWidget, ImageView trImg, ImageView widgetBg) {
        this.rootView = rootView;
        this.cyber = cyber;
        this.cyberText = cyberText;
        this.llTr = llTr;
        this.noBubbleText = noBubbleText;
        this.rlWidget = rlWidget;
        this.trImg = trImg;
        this.widgetBg = widgetBg;
    }

    /**
     * Children are looked up in a fixed order. The id is updated before each lookup so that the
     * error names the first view that is missing.
     */
    public static FourTwoAppWidgetBinding bind(View rootView) {
        int id = R.id.cyber;
        ImageView cyber = (ImageView)ViewBindings.findChildViewById(rootView, R.id.cyber);
        if (cyber != null) {
            id = R.id.cyber_text;
            TextView cyberText = (TextView)ViewBindings.findChildViewById(rootView, R.id.cyber_text);
            if (cyberText != null) {
                id = R.id.ll_tr;
                // Here ll_tr is a RelativeLayout, unlike the LinearLayout in the four by four
                // layout. The cast must match the type used in this layout.
                RelativeLayout llTr = (RelativeLayout)ViewBindings.findChildViewById(rootView, R.id.ll_tr);
                if (llTr != null) {
                    id = R.id.no_bubble_text;
                    TextView noBubbleText = (TextView)ViewBindings.findChildViewById(rootView, R.id.no_bubble_text);
                    if (noBubbleText != null) {
                        // rlWidget is the root itself. It is cast rather than looked up, so it can
                        // never be the view reported as missing.
                        RelativeLayout rlWidget = (RelativeLayout)rootView;
                        id = R.id.tr_img;
                        ImageView trImg = (ImageView)ViewBindings.findChildViewById(rootView, R.id.tr_img);
                        if (trImg != null) {
                            id = R.id.widget_bg;
                            ImageView widgetBg = (ImageView)ViewBindings.findChildViewById(rootView, R.id.widget_bg);
                            if (widgetBg != null) {
                                // This line is reached only when all six children were found. The
                                // root must be a RelativeLayout or the cast throws.
                                return new FourTwoAppWidgetBinding((RelativeLayout)rootView, cyber, cyberText, llTr, noBubbleText, rlWidget, trImg, widgetBg);
                            }
                        }
                    }
                }
            }
        }

        // This is reached only after a failed lookup, and the id names the view that was missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
