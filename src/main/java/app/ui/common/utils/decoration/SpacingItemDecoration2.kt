package app.ui.common.utils.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces a list's items: [horizontal] after each item but the last, [vertical] below each.
 */
class SpacingItemDecoration2(private val horizontal: Int, private val vertical: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Without an adapter the count is 0, so only position -1 would count as last.
        val last = parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1
        // Every item, the last one included, gets the vertical space below it.
        outRect.set(0, 0, if (last) 0 else horizontal, vertical)
    }
}
