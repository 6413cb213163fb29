package com.bratelin.ai.huobanai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.bratelin.ai.huobanai.R;

/**
 * Holds the views of the four by four widget layout, looked up once when bound.
 */
public final class FourFourAppWidgetBinding {
    private final RelativeLayout rootView;
    public final ImageView cyber;
    public final TextView cyberText;
    public final LinearLayout llCyberText;
    public final LinearLayout llTr;
    public final TextView noBubbleText;
    public final RelativeLayout rlWidget;
    public final ImageView trImg;
    public final ImageView widgetBg;

    /**
     * With no parent, the layout parameters declared on the root are not applied.
     */
    public static FourFourAppWidgetBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup)null, false);
    }

    public View getRoot() {
        return this.getRootLayout();
    }

    /**
     * The root is always inflated unattached so that bind sees it directly. Attaching is done by
     * hand afterwards only when asked for.
     */
    public static FourFourAppWidgetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.four_four_app_widget, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    public RelativeLayout getRootLayout() {
        return this.rootView;
    }

    private FourFourAppWidgetBinding(RelativeLayout rootView, ImageView cyber, TextView cyberText, LinearLayout llCyberText, LinearLayout llTr, TextView noBubbleText, RelativeLayout rlWidget, ImageView trImg, ImageView widgetBg) {
        this.rootView = rootView;
        this.cyber = cyber;
        this.cyberText = cyberText;
        this.llCyberText = llCyberText;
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
    public static FourFourAppWidgetBinding bind(View rootView) {
        int id = R.id.cyber;
        ImageView cyber = (ImageView)ViewBindings.findChildViewById(rootView, R.id.cyber);
        if (cyber != null) {
            id = R.id.cyber_text;
            TextView cyberText = (TextView)ViewBindings.findChildViewById(rootView, R.id.cyber_text);
            if (cyberText != null) {
                id = R.id.ll_cyber_text;
                // In this layout ll_cyber_text and ll_tr are both LinearLayouts. Changing either
                // type in the layout makes this cast throw.
                LinearLayout llCyberText = (LinearLayout)ViewBindings.findChildViewById(rootView, R.id.ll_cyber_text);
                if (llCyberText != null) {
                    id = R.id.ll_tr;
                    LinearLayout llTr = (LinearLayout)ViewBindings.findChildViewById(rootView, R.id.ll_tr);
                    if (llTr != null) {
                        id = R.id.no_bubble_text;
                        TextView noBubbleText = (TextView)ViewBindings.findChildViewById(rootView, R.id.no_bubble_text);
                        if (noBubbleText != null) {
                            // rlWidget is the root itself. It is cast rather than looked up, so it
                            // can never be the view reported as missing.
                            RelativeLayout rlWidget = (RelativeLayout)rootView;
                            id = R.id.tr_img;
                            ImageView trImg = (ImageView)ViewBindings.findChildViewById(rootView, R.id.tr_img);
                            if (trImg != null) {
                                id = R.id.widget_bg;
                                ImageView widgetBg = (ImageView)ViewBindings.findChildViewById(rootView, R.id.widget_bg);
                                if (widgetBg != null) {
                                    // This line is reached only when all seven children were
                                    // found. The root must be a RelativeLayout or the cast throws.
                                    return new FourFourAppWidgetBinding((RelativeLayout)rootView, cyber, cyberText, llCyberText, llTr, noBubbleText, rlWidget, trImg, widgetBg);
                                }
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
