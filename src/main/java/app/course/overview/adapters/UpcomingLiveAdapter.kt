/*
 * Lists upcoming live classes in a RecyclerView, one text row each with the title and start time,
 * leaving out any null part. updateList either replaces or appends rows and then redraws all of
 * them.
 */
package app.course.overview.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.course.overview.TextRowHolder
import co.classplus.app.data.model.videostore.overview.live.UpcomingLiveModel

/**
 * The list of a course's upcoming live classes; a tap opens the class.
 */
class UpcomingLiveAdapter(
    private val listener: Listener,
    private val lives: ArrayList<UpcomingLiveModel>,
) : RecyclerView.Adapter<TextRowHolder>() {

    interface Listener {
        fun onJoinAgoraLive(upcomingLiveModel: UpcomingLiveModel, position: Int)
        fun onLiveCtaDeeplink(upcomingLiveModel: UpcomingLiveModel, position: Int)
        fun onUpcomingLiveClicked(upcomingLiveModel: UpcomingLiveModel, position: Int)
        fun openLiveDeeplink(upcomingLiveModel: UpcomingLiveModel, position: Int)
    }

    /** Replaces the list when [reset], else adds the next page. */
    fun updateList(reset: Boolean, list: ArrayList<UpcomingLiveModel>) {
        if (reset) lives.clear()
        lives.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TextRowHolder.create(parent)

    override fun onBindViewHolder(holder: TextRowHolder, position: Int) {
        val live = lives[position]
        holder.textView.text = listOfNotNull(live.title, live.startTime).joinToString("\n")
        // Reads the holder's position at tap time, not the position it was bound at, so shifted
        // rows report where they now are; this is NO_POSITION (-1) once the row is no longer
        // bound.
        holder.textView.setOnClickListener { listener.onUpcomingLiveClicked(live, holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = lives.size
}
