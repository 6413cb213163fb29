/*
 * Binds strategy_item, a ConstraintLayout holding a cover ImageView and two TextViews. bind
 * searches for coverImg, subTitle and titleText in that order and throws a NullPointerException
 * for the first one not found. The inflate overloads inflate without attaching, add the view to
 * the parent only when attachToParent is true, and then bind.
 */
package com.bratelin.ai.huobanai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bratelin.ai.huobanai.R;

import androidx.viewbinding.ViewBindings;

public final class StrategyItemBinding {
    public final ImageView coverImg;
    public final TextView subTitle;
    private final ConstraintLayout rootView;
    public final TextView titleText;

    public static StrategyItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static StrategyItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View inflate = inflater.inflate(R.layout.strategy_item, parent, false);
        if (attachToParent) {
            parent.addView(inflate);
        }
        return bind(inflate);
    }

    public View getRoot() {
        return getRootLayout();
    }

    public ConstraintLayout getRootLayout() {
        return this.rootView;
    }

    private StrategyItemBinding(ConstraintLayout rootView, ImageView coverImg, TextView subTitle, TextView titleText) {
        this.rootView = rootView;
        this.coverImg = coverImg;
        this.subTitle = subTitle;
        this.titleText = titleText;
    }

    public static StrategyItemBinding bind(View rootView) {
        // i follows the lookup order. If only titleText is missing, the two earlier lookups pass,
        // i was last set to R.id.titleText, and the message names it.
        int i = R.id.coverImg;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.coverImg);
        if (imageView != null) {
            i = R.id.subTitle;
            TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.subTitle);
            if (textView != null) {
                i = R.id.titleText;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.titleText);
                if (textView2 != null) {
                    // subTitle and titleText are both TextViews, so only this argument order keeps
                    // each field on its own view; swapping them would still compile.
                    return new StrategyItemBinding((ConstraintLayout) rootView, imageView, textView, textView2);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }
}
