package app.course.overview

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.videostore.overview.CouponsModel

/**
 * The tutor's coupon strip of a course; a tap selects the coupon.
 */
class CouponsAdapter(
    private val context: Context,
    private val coupons: ArrayList<CouponsModel>,
    private val callback: CouponCallback,
) : RecyclerView.Adapter<TextRowHolder>() {

    interface CouponCallback {
        fun onCouponSelected(couponsModel: CouponsModel)
    }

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
        holder.textView.text = listOfNotNull(coupon.coupon?.code, coupon.coupon?.name).joinToString(" · ")
        holder.textView.setOnClickListener { callback.onCouponSelected(coupon) }
    }

    override fun getItemCount() = coupons.size
}
