/*
 * Shows leaderboard rows from a list it shares with its creator: addItems appends to that same
 * list and clear empties it, so the caller's list changes too.
 */
package app.leaderboard.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.leaderboard.Leaderboard
import co.tarly.uthly.R

/**
 * The rows of a leaderboard: rank, student's name and marks, in one view type (0).
 */
class LeaderboardAdapter(private val context: Context, private val items: ArrayList<Leaderboard>) :
    RecyclerView.Adapter<LeaderboardAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rank: TextView = view.findViewById(R.id.tv_rank)
        val name: TextView = view.findViewById(R.id.tv_name)
        val score: TextView = view.findViewById(R.id.tv_score)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_leaderboard, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.rank.text = item.rank.toString()
        holder.name.text = item.name
        // Score and maximum go through marks(), so 18.0 of 20.0 shows as 18 and 20 in the
        // marks_of_max string.
        holder.score.text = context.getString(R.string.marks_of_max, marks(item.score), marks(item.maxMarks))
    }

    fun addItems(newItems: ArrayList<Leaderboard>) {
        val start = items.size
        items.addAll(newItems)
        // Only the appended range is announced, so rows already shown are not rebound; 20 rows
        // plus 5 new inserts positions 20 to 24.
        notifyItemRangeInserted(start, newItems.size)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }
}
