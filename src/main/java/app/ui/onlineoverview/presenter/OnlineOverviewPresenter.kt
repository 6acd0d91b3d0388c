/*
 * Declares requests only: every method returns nothing, so each outcome can reach the screen only
 * through the bound view of type V. Courses are named by int id, batches by code and orders by
 * string id.
 */
package app.ui.onlineoverview.presenter

import android.content.Context
import co.classplus.app.data.model.videostore.overview.ResellPermissionModel
import co.classplus.app.ui.base.MvpPresenter
import android.os.Bundle

/**
 * The course screen host's presenter: course actions of its owner, the order and purchase of the course.
 */
interface OnlineOverviewPresenter<V : OnlineOverviewView> : MvpPresenter<V> {
    fun updateCourseStatus(courseId: Int, status: Int)
    fun markFeatured(courseId: Int, status: Int)
    fun updateSharedPermissions(courseId: Int, sharedPermissions: ArrayList<ResellPermissionModel>)
    fun deleteCourse(courseId: Int)
    /**
     * Takes the payment's transaction id along with the order; coupon use is an int flag, and the
     * redemption id and coupon code may be null.
     */
    fun purchaseCourse(orderId: String, razorpayTransactionId: String, amount: Long, setDefault: Boolean, selectedState: String,
                       selectedStateKey: String?, isCouponApplied: Int, redemptionId: String?, couponCode: String?)
    fun retryApiCall(bundle: Bundle?, tag: String?)
    fun updateCourse(courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int,
                     orderId: String?, deliveryAddressId: Int?)
    fun getBatchTab(courseId: Int)
    fun getBatchTabOrder(batchCode: String)
    fun showSurvey(context: Context, screenParam: String)
}
