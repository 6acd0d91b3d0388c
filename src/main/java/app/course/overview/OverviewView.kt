/*
 * Declares what the course overview presenter may do to its screen: loading and error display, the
 * overview with its saved selection state, coupon lists and results, and like status. It also
 * covers upcoming live sessions, starting a live class, footer course lists and refresh control.
 */
package app.course.overview

import co.classplus.app.data.model.liveClasses.LiveSession
import co.classplus.app.data.model.videostore.course.CourseListModel
import co.classplus.app.data.model.videostore.overview.CouponsModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.live.UpcomingLiveModel
import co.classplus.app.ui.base.MvpView

/**
 * The course overview screen as its presenter sees it.
 */
interface OverviewView : MvpView {
    fun showLoading()
    fun hideLoading()
    fun showToast(message: String?)
    fun showErrorMessage(message: String?)
    fun showErrorDialog(message: String?)
    fun showOverview(models: GetOverviewModel.OverViewModel?, savedSelectedState: GetOverviewModel.States)
    fun showCouponDetails(couponsModel: CourseCouponsModel?)
    /**
     * There are two showCoupons overloads. This one takes the course's coupon list with a flag for
     * a default call, and the other takes a single coupon.
     */
    fun showCoupons(isDefaultApiCall: Boolean, couponsModel: CourseCouponsModel?)
    fun showCoupons(couponsModel: CouponsModel)
    fun onCouponApplied(code: String, couponId: String?)
    fun onCouponResult(couponCode: String, message: String?)
    fun onLikeStatusChanged(likeStatus: Int)
    fun updateUpcomingLives(isListRefresh: Boolean, upcomingLiveModelList: ArrayList<UpcomingLiveModel>)
    fun startLiveClass(liveSession: LiveSession, rechargeNow: Boolean)
    fun updateCourseItem(position: Int, courseList: CourseListModel.CourseList)
    fun showNoConnection(msg: String?)
    fun stopRefreshing()
    fun fetchOverview()
    fun onAddToMyCourse()
}
