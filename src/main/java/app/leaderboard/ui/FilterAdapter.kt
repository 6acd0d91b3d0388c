/*
 * Holds a list of NameId items and a set of checked ids; each row's checkbox is bound from that
 * set and writes back to it when toggled. Bulk changes (setItems, setSelectedIds, selectAll,
 * resetSelection) all end in changed(). That method rebinds every row, then tells the listener
 * whether every item is checked and how many ids are checked.
 */
package app.leaderboard.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.base.NameId
import co.tarly.uthly.R

/**
 * The checkable items of a filter sheet; tells its listener whether all are checked and how many are.
 */
class FilterAdapter : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {

    interface FilterListener {
        fun onAllSelectedChanged(selected: Boolean)
        fun onFilterCountChanged(count: Int)
    }

    class ViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    private val items = ArrayList<NameId>()
    private val selectedIds = LinkedHashSet<Int>()
    private var listener: FilterListener? = null

    fun setListener(listener: FilterListener) {
        this.listener = listener
    }

    fun setItems(newItems: ArrayList<NameId>) {
        items.clear()
        items.addAll(newItems)
        changed()
    }

    fun resetSelection() {
        selectedIds.clear()
        changed()
    }

    fun setSelectedIds(ids: Set<Int>) {
        selectedIds.clear()
        // Drops ids that match no current item: items 1, 2, 3 with ids {2, 9} leave {2}.
        items.filter { it.id in ids }.mapTo(selectedIds) { it.id }
        changed()
    }

    fun selectAll() {
        items.mapTo(selectedIds) { it.id }
        changed()
    }

    fun deselectAll() {
        resetSelection()
    }

    /**
     * Returns a copy, so callers cannot change the selection through it.
     */
    fun getSelectedIds(): Collection<Int> = ArrayList(selectedIds)

    private fun changed() {
        notifyDataSetChanged()
        // An empty list reports false rather than all selected.
        listener?.onAllSelectedChanged(items.isNotEmpty() && selectedIds.size == items.size)
        listener?.onFilterCountChanged(selectedIds.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_filter_check, parent, false) as CheckBox)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // Detached before isChecked is set, or a recycled row would fire its previous item's
        // listener and change the set.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = item.name
        holder.checkBox.isChecked = item.id in selectedIds
        holder.checkBox.setOnCheckedChangeListener { _, checked ->
            if (checked) selectedIds.add(item.id) else selectedIds.remove(item.id)
            listener?.onAllSelectedChanged(selectedIds.size == items.size)
            listener?.onFilterCountChanged(selectedIds.size)
        }
    }
}
