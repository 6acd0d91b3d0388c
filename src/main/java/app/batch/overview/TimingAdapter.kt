/*
 * Binds each Timing in the given list to one card inflated from item_batch_timing. The card shows
 * a short weekday, a start-to-end time range and, optionally, the subject. The list, the selected
 * index and the subject flag are fixed when the adapter is built. Selection colours are worked out
 * on every bind by comparing the position with selectedPosition.
 */
package app.batch.overview

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.batch.overview.Timing
import co.tarly.uthly.R

/**
 * A batch's weekly timings as a strip of cards: the weekday and the time, with the subject when [showSubject];
 * the card at [selectedPosition] is drawn selected.
 */
class TimingAdapter(
    private val context: Context,
    private val timings: ArrayList<Timing>,
    private val selectedPosition: Int,
    private val showSubject: Boolean
) : RecyclerView.Adapter<TimingAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDay: TextView = view.findViewById(R.id.tv_timing_day)
        val tvTime: TextView = view.findViewById(R.id.tv_timing_time)
        val tvSubject: TextView = view.findViewById(R.id.tv_timing_subject)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_batch_timing, parent, false))

    override fun getItemCount() = timings.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val timing = timings[position]
        // Keeps the first three letters of the day, lowercases them and capitalises the first, so
        // "MONDAY" becomes "Mon". A null day leaves the text null.
        holder.tvDay.text = timing.day?.take(3)?.lowercase()?.replaceFirstChar { it.uppercase() }
        holder.tvTime.text = context.getString(R.string.time_range, timing.startTime, timing.endTime)
        holder.tvSubject.text = timing.subject
        holder.tvSubject.visibility = if (showSubject) View.VISIBLE else View.GONE
        // Both the background and all three text colours are set in each branch, because a
        // recycled holder would otherwise keep another position's selected look. A
        // selectedPosition outside the list, such as -1, selects no card.
        val selected = position == selectedPosition
        holder.itemView.setBackgroundResource(if (selected) R.color.colorPrimary else R.color.dayWithoutClasses)
        val textColor = if (selected) Color.WHITE else Color.BLACK
        holder.tvDay.setTextColor(textColor)
        holder.tvTime.setTextColor(textColor)
        holder.tvSubject.setTextColor(textColor)
    }
}
