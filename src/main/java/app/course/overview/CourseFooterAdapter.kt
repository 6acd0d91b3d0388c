/*
 * Renders each CourseFooterModel as a vertical LinearLayout built in code, with a heading row and
 * one text row per course, rebuilt from scratch on every bind. setItems replaces the cards and,
 * for each card whose courses are still null, asks the listener to load them with the card's
 * position and url. The loaded list comes back through updateCourseItem with that position, which
 * fills the card and redraws only it.
 */
package app.course.overview

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.videostore.course.CourseBaseModel
import co.classplus.app.data.model.videostore.course.CourseFooterModel
import co.classplus.app.data.model.videostore.course.CourseListModel

/**
 * The cards of courses under a course overview: each card's heading and its courses. A card that has no
 * courses yet asks for them by its url (its action); a tap on a course opens it.
 */
class CourseFooterAdapter(
    private val cards: ArrayList<CourseFooterModel>,
    private val listener: Listener,
) : RecyclerView.Adapter<CourseFooterAdapter.CardHolder>() {

    interface Listener {
        fun onCourseClick(course: CourseBaseModel)
        fun onCourseAction(id: Int, action: String?)
    }

    class CardHolder(val card: LinearLayout) : RecyclerView.ViewHolder(card)

    fun setItems(items: ArrayList<CourseFooterModel>) {
        cards.clear()
        cards.addAll(items)
        notifyDataSetChanged()
        /**
         * Runs after the redraw, so cards without courses show only their heading until
         * updateCourseItem fills them. A card with an empty but non-null list is not requested.
         */
        cards.forEachIndexed { position, card -> if (card.courses == null) listener.onCourseAction(position, card.url) }
    }

    /** The courses of the card at [position]. */
    fun updateCourseItem(position: Int, courseList: CourseListModel.CourseList) {
        if (position !in cards.indices) return
        // A null course list is stored as an empty one, so the same card object is not requested
        // again by a later setItems.
        cards[position].courses = courseList.courses ?: ArrayList()
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CardHolder(LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val card = cards[position]
        holder.card.removeAllViews()
        holder.card.addView(TextRowHolder.create(holder.card).textView.apply { text = card.heading; textSize = 16f })
        for (course in card.courses.orEmpty()) {
            holder.card.addView(TextRowHolder.create(holder.card).textView.apply {
                text = course.name
                setOnClickListener { listener.onCourseClick(course) }
            })
        }
    }

    override fun getItemCount() = cards.size
}
