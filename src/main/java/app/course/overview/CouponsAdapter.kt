package app.course.overview

import android.content.Context
import co.classplus.app.data.model.videostore.overview.CouponsModel

/**
 * The tutor's coupon strip of a course; a tap selects the coupon.
 */
class CouponsAdapter(
    context: Context,
    coupons: ArrayList<CouponsModel>,
    callback: CouponCallback,
) : CouponRowsAdapter(coupons, callback::onCouponSelected) {

    /**
     * Bound once as a function reference when the adapter is built.
     */
    interface CouponCallback {
        fun onCouponSelected(couponsModel: CouponsModel)
    }
}
