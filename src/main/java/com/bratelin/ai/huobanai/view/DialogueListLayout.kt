/*
 * A vertical LinearLayout that rebuilds its children from a dialogue list, inflating one row per
 * entry straight into itself and setting the row's text to the entry's content.
 */
package com.bratelin.ai.huobanai.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.bratelin.ai.huobanai.databinding.DialogueListItemBinding
import com.bratelin.ai.huobanai.model.Dialogue

/**
 * Shows one dialogue_list_item row per dialogue, top to bottom.
 */
class DialogueListLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    /** Replaces the rows; null leaves the list empty. */
    fun setDialogues(dialogues: ArrayList<Dialogue>?) {
        removeAllViews()
        val inflater = LayoutInflater.from(context)
        dialogues?.forEach {
            // attachToRoot true adds each row as it is inflated, so the rows keep the list order.
            DialogueListItemBinding.inflate(inflater, this, true).oneText.text = it.content
        }
    }
}
