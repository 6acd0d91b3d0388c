/*
 * Lists faculties as plain text rows in a list the adapter owns. addItems appends and clearItems
 * empties it, each redrawing every row. A tap on a row passes that row's faculty to the listener.
 */
package app.course.overview

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.videostore.overview.faculty.FacultiesInfoModel

/**
 * A course's faculties, side by side; a tap selects one.
 */
class FacultyAdapter(private val listener: FacultyListener) : RecyclerView.Adapter<TextRowHolder>() {

    interface FacultyListener {
        fun onFacultySelected(facultiesInfoModel: FacultiesInfoModel)
    }

    private val faculties = ArrayList<FacultiesInfoModel>()

    fun clearItems() {
        faculties.clear()
        notifyDataSetChanged()
    }

    /**
     * Items are added after any already shown, so replacing the list needs clearItems first.
     */
    fun addItems(context: Context, items: List<FacultiesInfoModel>) {
        faculties.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TextRowHolder.create(parent)

    override fun onBindViewHolder(holder: TextRowHolder, position: Int) {
        val faculty = faculties[position]
        holder.textView.text = faculty.name
        holder.textView.setOnClickListener { listener.onFacultySelected(faculty) }
    }

    override fun getItemCount() = faculties.size
}
