package app.course.overview

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A section heading of a recipient list; [bold] sets it apart from the rows. */
class SectionHeaderItem(val title: String?, val bold: Boolean = true)

/** A row of a recipient list, numbered when [number] is above 0. */
class RecipientItem(val text: String, val number: Int = 0)

/** A line between two sections of a recipient list. */
class DividerItem

/**
 * A list of section headings, rows and dividers, as the overview's restriction sheets show them.
 */
class RecipientsAdapter(private val rows: MutableList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only dividers get their own view type (1). Headings and rows share the text holder and
     * differ only in how they are bound.
     */
    override fun getItemViewType(position: Int) = if (rows[position] is DividerItem) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 1) object : RecyclerView.ViewHolder(View(parent.context).apply {
            // A plain view 2 px tall and as wide as the list draws the line between sections.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2)
            setBackgroundColor(0xFFDDDDDD.toInt())
        }) {} else TextRowHolder.create(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A divider holder has no text, so binding stops here for it.
        val textView = (holder as? TextRowHolder)?.textView ?: return
        when (val row = rows[position]) {
            is SectionHeaderItem -> {
                textView.text = row.title
                textView.setTypeface(null, if (row.bold) Typeface.BOLD else Typeface.NORMAL)
            }
            is RecipientItem -> {
                // Example: number 3 and text "Batch A" show "3. Batch A". A number of 0 or below
                // shows the text alone.
                textView.text = if (row.number > 0) "${row.number}. ${row.text}" else row.text
                // Holders are reused, so the typeface is set back to normal here; otherwise a
                // recycled bold heading would leave this row bold.
                textView.setTypeface(null, Typeface.NORMAL)
            }
        }
    }

    override fun getItemCount() = rows.size
}
