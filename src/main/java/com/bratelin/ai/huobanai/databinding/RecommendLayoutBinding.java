/*
 * Binds recommend_layout, whose LinearLayout root must contain a DialogueListLayout with the ID
 * dialogueListLayout. bind returns a binding with that single child, or throws a
 * NullPointerException naming it. The inflate overloads inflate the view detached, add it to the
 * parent only when asked, and then bind.
 */
package com.bratelin.ai.huobanai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bratelin.ai.huobanai.R;
import com.bratelin.ai.huobanai.view.DialogueListLayout;

import androidx.viewbinding.ViewBindings;

public final class RecommendLayoutBinding {
    public final DialogueListLayout dialogueListLayout;
    private final LinearLayout rootView;

    public static RecommendLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RecommendLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View inflate = inflater.inflate(R.layout.recommend_layout, parent, false);
        if (attachToParent) {
            parent.addView(inflate);
        }
        return bind(inflate);
    }

    public View getRoot() {
        return getRootLayout();
    }

    public LinearLayout getRootLayout() {
        return this.rootView;
    }

    private RecommendLayoutBinding(LinearLayout rootView, DialogueListLayout dialogueListLayout) {
        this.rootView = rootView;
        this.dialogueListLayout = dialogueListLayout;
    }

    public static RecommendLayoutBinding bind(View rootView) {
        // With a single lookup there is no running ID variable; the throw below names
        // R.id.dialogueListLayout directly.
        DialogueListLayout dialogueListLayout = (DialogueListLayout) ViewBindings.findChildViewById(rootView, R.id.dialogueListLayout);
        if (dialogueListLayout != null) {
            // The root is cast only after the child is found, so a root that is not a LinearLayout
            // throws ClassCastException instead of the missing-view error.
            return new RecommendLayoutBinding((LinearLayout) rootView, dialogueListLayout);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.dialogueListLayout)));
    }
}
