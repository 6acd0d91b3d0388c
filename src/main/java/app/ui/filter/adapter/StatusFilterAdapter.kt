/*
 * Shows status filters as a single-choice list of radio buttons and remembers the checked row in
 * selectedPosition. A tap on a row, or a call to selectPosition, updates that position, tells the
 * listener and redraws every row, so only one row stays checked.
 */
package app.ui.filter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import co.classplus.app.data.model.homework.StatusFilterModel
import co.tarly.uthly.R


import java.util.ArrayList

class StatusFilterAdapter(
    private val dataList:ArrayList<StatusFilterModel>,
   val fragmentInteraction: FilterSelectionListener
) : RecyclerView.Adapter<StatusFilterAdapter.StatusFilterViewHolder>() {

    var selectedPosition = 0
        private set

    interface FilterSelectionListener {
        fun onFilterSelected(position: Int)
    }

    class StatusFilterViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView) {
        val radioButton: RadioButton = itemView.findViewById(R.id.rb_item)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusFilterViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_filter_radio, parent, false)
        return StatusFilterViewHolder(view)
    }

    override fun onBindViewHolder(holder: StatusFilterViewHolder, position: Int) {
        val item = dataList[position]

        holder.radioButton.text = item.value
        // The checked state comes from selectedPosition because recycled views still carry the
        // state of the row they showed before.
        holder.radioButton.isChecked = selectedPosition == position

        holder.radioButton.setOnClickListener {
            selectedPosition = position
            fragmentInteraction.onFilterSelected(position)
            // Every row is redrawn so that the row checked before is unchecked.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = dataList.size

    fun getSelectedItem(): StatusFilterModel? {
        // Returns null for an empty list. Otherwise it returns the item at selectedPosition, which
        // is 0 until a row is chosen.
        return if (dataList.size > 0) dataList[selectedPosition] else null
    }

    fun selectPosition(position: Int) {
        selectedPosition = position
        fragmentInteraction.onFilterSelected(position)
        notifyDataSetChanged()
    }

}
