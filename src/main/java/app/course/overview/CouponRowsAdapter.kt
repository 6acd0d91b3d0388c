/*
 * Keeps the given list as its own rows and changes it in place. setCoupons empties it before
 * appending, updateCoupons only appends, and both redraw the whole list.
 */
package app.course.overview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.videostore.overview.CouponsModel

/**
 * A list of coupons, one row each (code · name); a tap hands the coupon to onTap.
 */
open class CouponRowsAdapter(
    private val coupons: ArrayList<CouponsModel>,
    private val onTap: (CouponsModel) -> Unit,
) : RecyclerView.Adapter<TextRowHolder>() {

    fun setCoupons(list: List<CouponsModel>?) {
        coupons.clear()
        updateCoupons(list)
    }

    fun updateCoupons(list: List<CouponsModel>?) {
        list?.let { coupons.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TextRowHolder.create(parent)

    override fun onBindViewHolder(holder: TextRowHolder, position: Int) {
        val coupon = coupons[position]
        // A null code or name is dropped along with its separator. For example, code only gives
        // "A1", both give "A1 · Spring", and neither gives an empty row.
        holder.textView.text = listOfNotNull(coupon.coupon?.code, coupon.coupon?.name).joinToString(" · ")
        holder.textView.setOnClickListener { onTap(coupon) }
    }

    override fun getItemCount() = coupons.size
}
