/*
 * Builds a list-row holder around one bare TextView, shared by the overview's small lists for
 * every text row.
 */
package app.course.overview

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row of one text, as the overview's small lists show them.
 */
class TextRowHolder(val textView: TextView) : RecyclerView.ViewHolder(textView) {
    companion object {
        fun create(parent: ViewGroup): TextRowHolder {
            // Converts 8dp to pixels and truncates, so a screen density of 2.75 gives 22 pixels of
            // padding on each side.
            val padding = (8 * parent.resources.displayMetrics.density).toInt()
            return TextRowHolder(TextView(parent.context).apply {
                setPadding(padding, padding, padding, padding)
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            })
        }
    }
}
