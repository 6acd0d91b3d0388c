package app.ui.common.helpers.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Space between the items of a list: [horizontal] pixels between items side by side, [vertical] between rows.
 */
class SpacingItemDecoration(private val horizontal: Int, private val vertical: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 gets no offset, so the space falls only between items. A view with no adapter
        // position (-1) gets none either.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = horizontal
            outRect.top = vertical
        }
    }
}
