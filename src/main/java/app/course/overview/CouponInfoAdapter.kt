package app.course.overview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.videostore.overview.CouponsModel

/**
 * The coupons of the student's coupon sheet; a tap applies the coupon.
 */
class CouponInfoAdapter(
    private val coupons: ArrayList<CouponsModel>,
    private val listener: CourseActionListener,
) : RecyclerView.Adapter<TextRowHolder>() {

    interface CourseActionListener {
        fun applyCouponFromModel(couponsModel: CouponsModel)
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
        holder.textView.setOnClickListener { listener.applyCouponFromModel(coupon) }
    }

    override fun getItemCount() = coupons.size
}
