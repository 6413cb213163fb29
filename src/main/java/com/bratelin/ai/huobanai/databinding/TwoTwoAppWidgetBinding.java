/*
 * Binds two_two_app_widget, a RelativeLayout root holding images, text and two LinearLayouts. bind
 * looks up the seven children in a fixed order, throws a NullPointerException naming the first
 * missing ID, and otherwise builds the binding. The root is stored twice: privately as rootView
 * and publicly as rlWidget. The XML IDs use underscores, so the lookups use names such as
 * R.id.cyber_text while the fields use camelCase.
 */
package com.bratelin.ai.huobanai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.ai.huobanai.R;

import androidx.viewbinding.ViewBindings;

public final class TwoTwoAppWidgetBinding {
    public final ImageView cyber;
    public final TextView cyberText;
    public final LinearLayout llCyberText;
    public final LinearLayout llTr;
    public final TextView noBubbleText;
    private final RelativeLayout rootView;
    /**
     * Same object as the private rootView, because bind passes the cast root for both.
     */
    public final RelativeLayout rlWidget;
    public final ImageView trImg;
    public final ImageView widgetBg;

    public static TwoTwoAppWidgetBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TwoTwoAppWidgetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View inflate = inflater.inflate(R.layout.two_two_app_widget, parent, false);
        if (attachToParent) {
            parent.addView(inflate);
        }
        return bind(inflate);
    }

    public View getRoot() {
        return getRootLayout();
    }

    public RelativeLayout getRootLayout() {
        return this.rootView;
    }

    private TwoTwoAppWidgetBinding(RelativeLayout rootView, ImageView cyber, TextView cyberText, LinearLayout llCyberText, LinearLayout llTr, TextView noBubbleText, RelativeLayout rlWidget, ImageView trImg, ImageView widgetBg) {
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

    public static TwoTwoAppWidgetBinding bind(View rootView) {
        // i tracks each lookup in turn. For example, if ll_tr is absent, cyber, cyber_text and
        // ll_cyber_text were found, i holds R.id.ll_tr, and the exception names it.
        int i = R.id.cyber;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.cyber);
        if (imageView != null) {
            i = R.id.cyber_text;
            TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.cyber_text);
            if (textView != null) {
                i = R.id.ll_cyber_text;
                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.ll_cyber_text);
                if (linearLayout != null) {
                    i = R.id.ll_tr;
                    LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.ll_tr);
                    if (linearLayout2 != null) {
                        i = R.id.no_bubble_text;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.no_bubble_text);
                        if (textView2 != null) {
                            // The root is cast after five lookups succeed. If it is not a
                            // RelativeLayout, the ClassCastException comes before tr_img and
                            // widget_bg are checked.
                            RelativeLayout relativeLayout = (RelativeLayout) rootView;
                            i = R.id.tr_img;
                            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.tr_img);
                            if (imageView2 != null) {
                                i = R.id.widget_bg;
                                ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.widget_bg);
                                if (imageView3 != null) {
                                    // relativeLayout fills both rootView and rlWidget, and the
                                    // argument order must match the constructor, since several
                                    // parameters share a type.
                                    return new TwoTwoAppWidgetBinding(relativeLayout, imageView, textView, linearLayout, linearLayout2, textView2, relativeLayout, imageView2, imageView3);
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }
}
