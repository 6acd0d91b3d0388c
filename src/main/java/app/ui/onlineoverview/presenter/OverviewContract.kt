package app.ui.onlineoverview.presenter

import android.os.Bundle
import co.classplus.app.ui.base.MvpPresenter

/**
 * The other overview presenter's calls: the overview, the price with the claimed coupon, the cart order and
 * the purchase of a course.
 */
interface OverviewContract<V : OverviewView> : MvpPresenter<V> {
    fun getOverview(courseId: Int, isBundlingCourse: Boolean)
    /**
     * Same arguments as the other presenter's purchaseCourse.
     */
    fun purchaseCourse(orderId: String, razorpayTransactionId: String, totalAmount: Long, setDefault: Boolean, selectedState: String,
                       selectedStateKey: String?, isCouponApplied: Int, redemptionId: String?, couponCode: String?)
    fun fetchCourseCoupons(courseId: Int)
    /**
     * Takes the same coupon arguments as OnlineOverviewPresenter.updateCourse, but no delivery
     * address.
     */
    fun addToCart(courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, orderId: String?)
    fun onRetryRequested(args: Bundle?, tag: String?)
}
