package app.course.overview

import co.classplus.app.data.model.videostore.overview.CouponsModel

/**
 * The coupons of the student's coupon sheet; a tap applies the coupon.
 */
class CouponInfoAdapter(
    coupons: ArrayList<CouponsModel>,
    listener: CourseActionListener,
) : CouponRowsAdapter(coupons, listener::applyCouponFromModel) {

    /**
     * Bound once as a function reference when the adapter is built.
     */
    interface CourseActionListener {
        fun applyCouponFromModel(couponsModel: CouponsModel)
    }
}
