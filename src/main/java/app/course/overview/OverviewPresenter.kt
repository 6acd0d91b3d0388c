/*
 * Declares the requests the course overview screen makes of its presenter: loading the overview,
 * upcoming lives, coupons and footer course lists; applying and reversing coupons; library and
 * viewed marks; downloads; and role checks. Paging follows the isLoading, hasMoreItems and
 * setLoading trio. A failed call can be replayed through retryAction with a saved bundle and
 * action.
 */
package app.course.overview

import android.os.Bundle
import app.data.DataManager
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.model.videostore.overview.live.UpcomingLiveModel
import co.classplus.app.ui.base.MvpPresenter

/**
 * The course overview screen's presenter as the screen sees it.
 */
interface OverviewPresenter<V : OverviewView> : MvpPresenter<V> {
    /**
     * The defaults on this interface member let callers pass only the course id. Overriding
     * implementations cannot declare defaults of their own for these parameters.
     */
    fun loadOverview(courseId: Int, toStoreEvent: Boolean = false, currPosition: Int? = null)
    fun loadUpcomingLive(resetList: Boolean, courseId: Int, isBundle: Boolean?)
    fun updateLiveStatus(courseId: Int, status: Int)
    fun applyCoupon(code: String, courseId: Int, redeemId: String?)
    fun loadCourseCoupons(courseId: Int)
    fun loadCoupons(resetList: Boolean, courseId: Int)
    fun loadCourseList(courseId: Int, url: String)
    fun getCouponCount(id: String): Int
    fun reverseRedeem(code: String, redeemId: String)
    fun isLoading(): Boolean
    fun hasMoreItems(): Boolean
    fun setLoading(loadingFlag: Boolean)
    fun retryAction(bundle: Bundle?, action: String?)
    fun addCourseToLibrary(courseId: Int)
    fun markViewed(id: String)
    fun addContent(contentModel: ContentBaseModel, position: Int)
    fun isStudent(): Boolean
    fun isTutor(): Boolean
    fun isOwner(): Boolean
    fun getPermissionRequests(vararg permissions: String): Array<String>
    fun handleCourseAction(id: Int, action: String)
    fun getDataSource(): OverviewPresenter<V>
    fun getUpcomingList(): ArrayList<UpcomingLiveModel>
    fun isAnalyticsEnabled(): Boolean
    fun getDataManager(): DataManager
    fun getDownloadStatus(id: String): Int
    fun saveDownload(content: ContentBaseModel, courseId: Int)
    fun deleteDownload(id: String)
    fun cancelDownload(id: String, content: ContentBaseModel, courseId: Int, filePath: String, continueDownload: Boolean)
}
