package app.course.overview.coupons

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.course.overview.TextRowHolder

/** A coupon as the available-coupons sheet lists it. */
class CouponModel(val discount: String, val name: String, val validity: String, val code: String, val action: String)

/** A coupon as the reseller's coupon sheet lists it. */
class CouponItem(val description: String, val code: String)

/**
 * The list of a coupon sheet: one row a coupon, [CouponModel]s or [CouponItem]s.
 */
class CouponListAdapter(private val coupons: ArrayList<out Any>) : RecyclerView.Adapter<TextRowHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TextRowHolder.create(parent)

    override fun onBindViewHolder(holder: TextRowHolder, position: Int) {
        // Either coupon kind may be in the list, and any other item shows its toString(). Example:
        // code SAVE10 with discount 10% starts "SAVE10 · 10%".
        holder.textView.text = when (val coupon = coupons[position]) {
            is CouponModel -> "${coupon.code} · ${coupon.discount}\n${coupon.name} · ${coupon.validity}"
            is CouponItem -> "${coupon.code} · ${coupon.description}"
            else -> coupon.toString()
        }
    }

    override fun getItemCount() = coupons.size
}
