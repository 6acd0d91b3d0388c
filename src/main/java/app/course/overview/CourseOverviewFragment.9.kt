package app.course.overview

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.model.videostore.course.CourseListModel
import co.classplus.app.data.model.videostore.overview.CouponPriceDetail
import co.classplus.app.data.model.videostore.overview.CouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.live.UpcomingLiveModel
import co.classplus.app.ui.common.offline.player.OnlineExoPlayerActivity
import co.classplus.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.R
import app.ui.base.BaseFragment
import app.ui.datepicker.AnalyticsHelper
import app.ui.datepicker.AppConstants
import app.ui.datepicker.DeeplinkHandler
import app.ui.datepicker.SourceTypeUtils
import app.ui.datepicker.VideoUtils
import app.ui.onlineoverview.presenter.download.CourseDownloadHelper
import app.course.overview.live.LiveActionListenerHolder
import app.course.overview.live.UpcomingLiveAdapter

// Fragment for the course overview screen.
class CourseOverviewFragment : BaseFragment(), OverviewView ,
    CouponsAdapter.CouponCallback, CouponInfoAdapter.CourseActionListener,
    UpcomingLiveAdapter.Listener, FacultyAdapter.FacultyListener,
    CourseDownloadHelper.DownloadCallback, LiveActionListenerHolder.ContentCallback {

    var footerAdapter: CourseListPresenter? = null

    var tvTitle: TextView? = null
    var tvSubtitle: TextView? = null
    var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    var priceDetailsAdapter: PriceDetailsAdapter? = null

    var courseId: Int = -1

    override fun onContentAdded(contentBaseModel: ContentBaseModel) {
    }

    override fun onContentRemoved(contentBaseModel: ContentBaseModel) {
    }

    override fun updateCourseItem(position: Int, courseList: CourseListModel.CourseList) {
        // Does nothing when footerAdapter is not yet set.
        footerAdapter?.updateCourseItem(position,courseList)
    }

    override fun openLiveDeeplink(upcomingLiveModel: UpcomingLiveModel, position: Int) {
        // The deeplink is read twice; the !! relies on it not changing between the check and the
        // call.
        if (upcomingLiveModel.liveCard?.cta?.deeplink != null) {
            DeeplinkHandler.openDeeplink(
                requireContext(),
                upcomingLiveModel.liveCard?.cta?.deeplink!!,
                null
            )
        }
    }

    override fun showCoupons(couponsModel: CouponsModel) {
        val couponPriceDetails = ArrayList<CouponPriceDetail>()
        couponsModel.priceDetails?.let {
            // Copies every entry but the last into the list rows; an empty list makes the range
            // empty here, but the later index of size - 1 then fails.
            for (i in 0 until it.size - 1) {
                couponPriceDetails.add(it[i])
            }

            // The last entry holds the total amount payable.
            val priceDetailTotal = it[it.size - 1]

            // Both views must be in the layout: the !! throws if the fragment has no view or the
            // id is missing.
            view?.findViewById<TextView>(R.id.tvStudentAmountPayable)!!.text = priceDetailTotal.label
            view?.findViewById<TextView>(R.id.tvStudentAmountPayableAmount)!!.text = priceDetailTotal.value

            priceDetailsAdapter?.setItems(couponPriceDetails)
        }
    }

    // Either starts a new attempt or shows the result of a previous one.
    fun handleTestClick(model: ContentBaseModel, fromOverview: Boolean) {
        // A totalAttempts of -1 is checked first, so a set score alone decides between a new
        // attempt and the result.
        if (model.totalAttempts == -1) {
            if (model.scoredMarks == null) {
                startNewAttempt(model)
            } else {
                showAttemptResult(model)
            }
        } else if (model.numberOfAttemptsRemaining < model.totalAttempts) {
            if (getPresenter().isTutor()) {
                startNewAttempt(model)
            } else {
                showAttemptResult(model)
            }
        } else {
            // No attempt used yet, so a new one starts whatever the role.
            startNewAttempt(model)
        }
    }

    override fun playVideo(contentBaseModel: ContentBaseModel) {
        // The video limits are read here but not used.
        if (contentBaseModel.videoMaxCount != null) {
            contentBaseModel.videoMaxCount?.toInt()
        }
        if (contentBaseModel.videoMaxDuration != null) {
            contentBaseModel.videoMaxDuration?.compareTo(-1L)
        }
        // Marks the content as coming from a course before the player screens receive it.
        contentBaseModel.sourceType = SourceTypeUtils.toSourceType(AnalyticsHelper.SourceType.COURSE.value)
        if (getPresenter().isTutor()) {
            AnalyticsHelper.trackTutorEvent(context, "Video Clicked")
        } else {
            AnalyticsHelper.trackEvent(context, "Video Clicked")
        }
        // A student gets both the generic click event and this student-only event.
        if (getPresenter().isStudent()) {
            AnalyticsHelper.trackEvent(context, "Video play student")
        }
        // equals on a nullable String is false for a null videoType, so such content falls through
        // to the last branch.
        if (contentBaseModel.videoType.equals(AppConstants.VideoType.YOUTUBE.type)) {
            startActivity(
                Intent(context, PlayVideoActivity::class.java)
                    .putExtra("PARAM_SOURCE", "Course")
                    .putExtra("PARAM_SOURCE_ID", courseId.toString())
                    .putExtra("PARAM_IS_HIDE_SUGGESTION", true)
                    .putExtra("PARAM_VIDEO_ID", VideoUtils.extractVideoId(contentBaseModel.url))
            )
        } else if (contentBaseModel.videoType.equals(AppConstants.VideoType.EXO_HOSTED.type)) {
            // A finished video starts again from the beginning.
            if (contentBaseModel.lastSeek == contentBaseModel.durationInMiliSecond) {
                contentBaseModel.lastSeek = 0L
            }
            // The player receives the model itself, so the course id and reset seek must be set on
            // it before the intent is built.
            contentBaseModel.courseId = courseId
            // Result code 71 ties the player's result back to this fragment.
            startActivityForResult(
                OnlineExoPlayerActivity.createIntent(requireContext(), contentBaseModel, 1),
                71
            )
        } else {
            // Same reset as the hosted branch: a seek equal to the full duration restarts from
            // zero.
            if (contentBaseModel.lastSeek == contentBaseModel.durationInMiliSecond) {
                contentBaseModel.lastSeek = 0L
            }
            contentBaseModel.courseId = courseId
            startActivityForResult(
                OnlineExoPlayerActivity.createIntent(requireContext(), contentBaseModel, 1),
                71
            )
        }
    }

    interface OverviewListener {
        fun onCouponsLoaded()
        fun onActionTriggered(action: String, value: Boolean)
        fun onCourseClosed()
        fun onAddToMyCourse()
        fun hideCouponSection()
        fun onTabSelected(tabPosition: Int, title: String)
        fun onOverviewLoaded(metaData: GetOverviewModel.MetaData, overViewModel: GetOverviewModel.OverViewModel)
        fun onCountChanged(count: Int?)
        fun onCallRequested(phoneNumber: String)
        fun hideCouponSheet()
        fun hideLoading()
        fun getCourseId(): Long
        fun onSocialLinksLoaded(links: GetOverviewModel.SocialLinks)
        fun onLoadingChanged(isLoading: Boolean)
        fun onRefreshRequested()
        fun onCouponApplied(couponCode: String)
        fun onCourseSelected(batchId: Long)
    }

    companion object {
        fun newInstance(
            courseId: Int,
            appliedCampaignCode: Boolean
        ): CourseOverviewFragment {
            val bundle = Bundle()
            // Only the course id goes into the arguments; appliedCampaignCode is accepted but not
            // stored.
            bundle.putInt(
                "PARAM_COURSE_ID",
                courseId
            )
            val fragment = CourseOverviewFragment()
            fragment.setArguments(bundle)
            return fragment
        }

        private val onErrorNoOp: (Throwable) -> Unit = {}
        private val onErrorIgnored: (Throwable) -> Unit = {}

    }

}
