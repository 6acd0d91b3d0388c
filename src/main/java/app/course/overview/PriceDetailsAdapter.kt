/*
 * Shows a price breakdown in a RecyclerView, one text row per entry formatted as "label: value".
 * updateList clears and refills the very list passed to the constructor, so the caller's list
 * changes too, then redraws every row.
 */
package app.course.overview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.videostore.overview.CouponPriceDetail

/**
 * The rows of a price split: each label with its amount.
 */
class PriceDetailsAdapter(private val details: ArrayList<CouponPriceDetail>) : RecyclerView.Adapter<TextRowHolder>() {

    fun updateList(list: List<CouponPriceDetail>) {
        details.clear()
        details.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TextRowHolder.create(parent)

    override fun onBindViewHolder(holder: TextRowHolder, position: Int) {
        holder.textView.text = "${details[position].label}: ${details[position].value}"
    }

    override fun getItemCount() = details.size
}
