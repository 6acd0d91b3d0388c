/*
 * Binds a list of homework attachments to rows and forwards each row's Remove click to a listener
 * set after construction. The list is held by reference and can be null, which shows no rows.
 * updateItem replaces one entry in place and redraws only that row. The file type shown is looked
 * up through the view model from the row's path.
 */
package co.classplus.app.ui.tutor.batchdetails.homework

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.homework.create.HomeworkCreateUpdateViewModel
import co.classplus.app.data.model.notices.history.Attachment
import co.tarly.uthly.R

/**
 * A homework's files: each row shows the file's name and type, with a Remove button unless [readOnly] or
 * not [removable].
 */
class HomeworkAttachmentAdapter(
    private val context: Context,
    private val attachments: ArrayList<Attachment>?,
    private val viewModel: HomeworkCreateUpdateViewModel,
    private val readOnly: Boolean,
    private val removable: Boolean
) : RecyclerView.Adapter<HomeworkAttachmentAdapter.ViewHolder>() {

    /**
     * Until it is set, Remove clicks do nothing.
     */
    private var onRemove: ((Attachment) -> Unit)? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_attachment_name)
        val type: TextView = itemView.findViewById(R.id.tv_attachment_type)
        val remove: View = itemView.findViewById(R.id.btn_remove)
    }

    fun setOnRemoveListener(listener: (Attachment) -> Unit) {
        onRemove = listener
    }

    /** Puts [attachment] in place of the item at [index] (the same file, now uploaded). */
    fun updateItem(index: Int, attachment: Attachment) {
        // The index must be within the list; with a null list only the redraw happens.
        attachments?.set(index, attachment)
        notifyItemChanged(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_homework_attachment, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Non-null here: with a null list getItemCount is 0, so no row is bound.
        val attachment = attachments!![position]
        // An uploaded file is named by its url, one not yet uploaded by its local path. Example:
        // docs/notes.pdf shows as notes.pdf; with neither, the name is empty.
        val path = attachment.url.ifBlank { attachment.localPath ?: "" }
        holder.name.text = path.substringAfterLast('/')
        holder.type.text = viewModel.getMimeType(path) ?: ""
        // Both flags must allow removal for the button to show.
        holder.remove.visibility = if (removable && !readOnly) View.VISIBLE else View.GONE
        holder.remove.setOnClickListener { onRemove?.invoke(attachment) }
    }

    override fun getItemCount(): Int = attachments?.size ?: 0
}
