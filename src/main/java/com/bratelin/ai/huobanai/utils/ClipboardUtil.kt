/*
 * Copies plain text to the system clipboard under a fixed label and reads back the first item of
 * the primary clip as text.
 */
package com.bratelin.ai.huobanai.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardUtil {

    fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Copied Text", text)
        clipboard.setPrimaryClip(clip)
    }

    fun getFromClipboard(context: Context): String? {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboard.hasPrimaryClip()) {
            val clip = clipboard.primaryClip
            if (clip != null && clip.itemCount > 0) {
                // Gives null when the first item has no text, such as an item that holds only a
                // URI.
                return clip.getItemAt(0).text?.toString()
            }
        }
        return null
    }
}
