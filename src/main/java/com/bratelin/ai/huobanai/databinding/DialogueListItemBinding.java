package com.bratelin.ai.huobanai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.bratelin.ai.huobanai.R;

/**
 * Holds the views of the dialogue list item layout, looked up once when bound.
 */
public final class DialogueListItemBinding {
    private final LinearLayout rootView;
    public final TextView oneText;

    public static DialogueListItemBinding inflate(LayoutInflater inflater) {
        // With no parent, the layout parameters declared on the root are not applied.
        return inflate(inflater, (ViewGroup)null, false);
    }

    public View getRoot() {
        return this.getRootLayout();
    }

    public static DialogueListItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is always inflated unattached so that bind sees it directly. Attaching is done
        // by hand afterwards only when asked for.
        View root = inflater.inflate(R.layout.dialogue_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    public LinearLayout getRootLayout() {
        return this.rootView;
    }

    private DialogueListItemBinding(LinearLayout rootView, TextView oneText) {
        this.rootView = rootView;
        this.oneText = oneText;
    }

    /**
     * Throws if the oneText child is missing. The root must be a LinearLayout or the cast fails.
     */
    public static DialogueListItemBinding bind(View rootView) {
        TextView oneText = (TextView) ViewBindings.findChildViewById(rootView, R.id.oneText);
        if (oneText == null) {
            String missingId = rootView.getResources().getResourceName(R.id.oneText);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        } else {
            return new DialogueListItemBinding((LinearLayout)rootView, oneText);
        }
    }
}
