package app.course.overview

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.data.DataManager
import app.data.analytics.Analytics
import app.ui.base.BaseFragment
import app.ui.common.utils.FlagUtils
import app.ui.common.utils.decoration.SpacingItemDecoration2
import app.ui.onlineoverview.presenter.download.CourseDownloadHelper
import app.ui.datepicker.AppConstants
import app.ui.datepicker.AppConstants.YesNo
import app.ui.common.CommonUtils
import app.ui.datepicker.DeeplinkHandler
import app.utils.events.BooleanEvent
import app.course.overview.holders.LiveActionListenerHolder
import app.course.overview.holders.UpcomingLiveAdapter
import co.classplus.app.data.model.batch.overview.BatchDetailsModel
import co.classplus.app.data.model.chatV2.events.BaseSocketEvent
import co.classplus.app.data.model.chatV2.events.DownloadSocketEvent
import co.classplus.app.data.model.chatV2.events.DownloadUpdateSocketEvent
import co.classplus.app.data.model.videostore.overview.CouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.ui.common.videostore.batchdetail.overview.AddAddressActivity
import co.classplus.app.ui.common.videostore.batchdetail.overview.EditDeleteAddressActivity
import co.classplus.app.ui.common.videostore.batchdetail.overview.permissions.CourseResellPermissionsActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import java.util.ArrayList
import java.util.HashMap
import javax.inject.Inject

// Fragment that shows a course overview. This file holds the coupon, permission, address, like and
// socket-event handlers. Members called here but declared elsewhere in the class:
//   fun animateRotation(target: View, animator: ValueAnimator)
//   fun setupCouponBottomSheet()
//   fun onCheckoutClicked(value: Int, flag: Boolean)
//   fun showAvailableCoupons()
//   fun getCourseStatus(): String?
//   fun showRestrictionSheet(list: List<GetOverviewModel.OverviewRestrictionInfoModel>)
//   fun fetchOverview()
//   fun openDeeplink(deeplink: String?)
class CourseOverviewFragment : BaseFragment(), OverviewView, CourseDownloadHelper.DownloadCallback,
        CouponsAdapter.CouponCallback, CouponInfoAdapter.CourseActionListener,FacultyAdapter.FacultyListener,
        LiveActionListenerHolder.ContentCallback, UpcomingLiveAdapter.Listener {

    /**
     * -1 means no course id is set yet.
     */
    private var courseId = -1

    private var listener: OverviewListener? = null

    private var bottomSheetDialog: BottomSheetDialog? = null

    private var adapter: CourseDownloadHelper? = null

    private var courseStatusCode: Int? = null

    private var overViewModel: GetOverviewModel.OverViewModel? = null

    private var isRefreshing = false

    private var freeContentExpanded = false

    private var addressDialog: BottomSheetDialog? = null

    private var containerLayout: LinearLayout? = null

    private var titleView: TextView? = null

    private var couponCodeInput: EditText? = null

    private var couponActionView: TextView? = null

    private var priceDetailsAdapter: PriceDetailsAdapter? = null

    private var cancelDialog: BottomSheetDialog? = null

    private var couponsAdapter: CouponsAdapter? = null

    /**
     * -1 marks addressType as unset for FlagUtils.isUnset, which picks the add-address screen over
     * edit.
     */
    private var addressType: Int? = -1

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var presenter: OverviewPresenter<OverviewView>


    interface OverviewListener {
        fun applyCoupon(freeContentCount: Int?)

        fun onCourseClosed()

        fun onTabSelected(position: Int, actionMsg: String?)

        fun hideCouponSection()

        fun onOverviewLoaded(metaData: GetOverviewModel.MetaData?, overViewModel: GetOverviewModel.OverViewModel?)

        fun hideLoader()

        fun onCouponApplied(couponMsg: String?)

        fun onBuyClicked()

        fun onSocialLinksLoaded(socialLinks: GetOverviewModel.SocialLinks?)

        fun onCallRequested(resellerMobile: String?)

        fun onCouponsLoaded()

        fun getCourseId(): Long

        fun onAddToMyCourse()

        fun onActionTriggered(action: String?, freeContentExpanded: Boolean)

        fun hideLoading()
        fun onCourseSelected(id: Long)
        fun onLoadingChanged(loading: Boolean)
    }

    companion object {
        /**
         * Result code for the add-address screen launched from onAddressClicked.
         */
        const val REQUEST_ADD_ADDRESS = 122
        /**
         * Result code for the permissions screen, which is started from the activity, so the
         * result comes back there.
         */
        const val COURSE_PERMISSIONS_REQ_CODE = 12323
        fun newInstance(courseId: Int, isFromHomeFlow: Boolean): CourseOverviewFragment {
            val args = Bundle()
            // Only the course id goes into the arguments; isFromHomeFlow is accepted but not
            // stored.
            args.putInt("PARAM_COURSE_ID", courseId)
            val fragment = CourseOverviewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun dismissBottomSheet(view: View) {
        bottomSheetDialog?.dismiss()
    }

    private fun onLikeClicked(signUpRequired: Int, model: GetOverviewModel.OverViewModel?,
                              metaData: GetOverviewModel.MetaData, view: View) {
        // When sign-up is required no like is sent and sign-up is opened instead; a student still
        // gets the "liked_course" action either way.
        if (FlagUtils.isOn(signUpRequired)) {
            openDeeplink(null)
        } else {
            val map = HashMap<String, Any>()
            map["ACTION"] = "Like Course"
            map["courseId"] = courseId.toString()
            map["courseName"] = model?.overViewCourseModel?.details?.name.toString()
            // 1 - isLiked flips the flag, assuming isLiked is 0 or 1: 0 gives 1 (like) and 1 gives
            // 0 (unlike). The same flipped value goes to analytics and to the presenter.
            map["status"] = (1 - metaData.isLiked).toString()
            getCourseStatus()?.let { map["courseStatus"] = it }
            Analytics.trackEvent(requireContext(), map)
            presenter.updateCourseLike(courseId, 1 - metaData.isLiked)
        }
        // This runs after both branches, so students report the action even when the like was not
        // sent.
        if (presenter.isStudent()) {
            listener?.onActionTriggered("liked_course", freeContentExpanded)
        }
    }

    private fun onRestrictionInfoClicked(isEnabled: Boolean, model: GetOverviewModel.VideoDisclaimerModel?, view: View) {
        // When disabled the click is ignored. Otherwise the sheet shows the views and duration
        // entries that are present, so it may be empty.
        if (!isEnabled) {
            return
        }
        val list = ArrayList<GetOverviewModel.OverviewRestrictionInfoModel>()
        model?.restrictionViewsModel?.let { list.add(it) }
        model?.restrictionDurationModel?.let { list.add(it) }
        showRestrictionSheet(list)
    }

    private fun onResellerCallClicked(model: GetOverviewModel.OverViewModel, view: View) {
        if (presenter.isTutor()) {
            AppConstants.trackTutorEvent(requireContext(), "Reseller call click")
        } else {
            AppConstants.trackStudentEvent(requireContext(), "Reseller call click")
        }
        CommonUtils.makeCall(requireContext(), model.overViewCourseModel?.createdBy?.phoneNumber)
    }

    private fun dismissCancelDialog(view: View) {
        cancelDialog?.dismiss()
    }

    private fun onBuyNowClicked(model: GetOverviewModel.OverViewModel, value: Int, view: View) {
        if (FlagUtils.isOn(model.overViewCourseModel?.physicalShipment?.isPhysicalDeliveryEnabled)) {
            // A physical kit needs a delivery address before checkout
            val intent = Intent(requireContext(),
                    if (FlagUtils.isUnset(addressType)) AddAddressActivity::class.java else EditDeleteAddressActivity::class.java)
            if (model.overViewCourseModel?.states != null) {
                // The states list is passed as JSON so the address screen can offer a state
                // choice; the extra is left out when there are no states.
                intent.putExtra("STATE_ADDRESS", Gson().toJson(model.overViewCourseModel?.states))
            }
            intent.putExtra("IS_BUY_PROCESS", true)
            // Request code 123 is a literal here, while onAddressClicked uses REQUEST_ADD_ADDRESS
            // (122), so results from the two paths come back under different codes.
            startActivityForResult(intent, 123)
            return
        }
        // Checkout is reached straight away only when no physical delivery is needed.
        onCheckoutClicked(value, false)
    }

    private fun onSocketEvent(event: BaseSocketEvent?) {
        if (event is DownloadSocketEvent) {
            // A download event with no id does not refresh the list.
            if (event.id != null) {
                adapter?.notifyDataSetChanged()
            }
        } else if (event is DownloadUpdateSocketEvent) {
            // A deleted download reloads the whole overview instead of only redrawing the list;
            // any failure in that reload is logged and swallowed so the socket handler keeps
            // running.
            if (event.isDeleted) {
                try {
                    fetchOverview()
                } catch (e: Exception) {
                    CommonUtils.logException(e)
                }
            } else {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun onLiveCardCtaClicked(card: BatchDetailsModel.LiveCard, view: View) {
        if (card.cta.deeplink != null) {
            DeeplinkHandler.handleDeeplink(requireContext(), card.cta.deeplink!!, null)
        }
    }

    private fun onViewPermissionsClicked(model: GetOverviewModel.OverViewModel, view: View) {
        val map = HashMap<String, Any>()
        map["courseId"] = courseId
        map["courseName"] = model.overViewCourseModel?.details?.name.toString()
        getCourseStatus()?.let { map["courseStatus"] = it }
        Analytics.trackPermissionsView(requireActivity(), map)
        val eventMap = HashMap<String, Any>()
        eventMap["ACTION"] = "View permissions click"
        eventMap["courseId"] = courseId.toString()
        eventMap["courseName"] = model.overViewCourseModel?.details?.name.toString()
        getCourseStatus()?.let { eventMap["courseStatus"] = it }
        Analytics.trackEvent(requireContext(), eventMap)
        // A canEditPermissions value of exactly 1 opens the screen in edit mode (last argument 1);
        // null or any other value opens it read-only (0).
        if ((model.overViewCourseModel?.metadata?.canEditPermissions ?: 0) == 1) {
            // If the course name is null, no intent is built and null is passed to
            // startActivityForResult. sharedPermissions is force-unwrapped, so it must be present
            // whenever the name is.
            activity?.startActivityForResult(model.overViewCourseModel?.details?.name?.let { name ->
                CourseResellPermissionsActivity.createIntent(requireContext(), courseId, name, "Edit Permissions",
                        model.overViewCourseModel?.createdBy?.sharedPermissions!!, 1)
            }, COURSE_PERMISSIONS_REQ_CODE)
        } else {
            activity?.startActivityForResult(model.overViewCourseModel?.details?.name?.let { name ->
                CourseResellPermissionsActivity.createIntent(requireContext(), courseId, name, "View Permissions",
                        model.overViewCourseModel?.createdBy?.sharedPermissions!!, 0)
            }, COURSE_PERMISSIONS_REQ_CODE)
        }
    }

    private fun onAddressClicked(view: View) {
        // Nothing happens until the overview with metadata has loaded. Physical delivery is
        // checked first, then sign-up, and buying is the fallback.
        overViewModel?.overViewCourseModel?.metadata?.let { metadata ->
            if (FlagUtils.isOn(metadata.isPhysicalDeliveryEnabled)) {
                val intent = Intent(requireContext(), AddAddressActivity::class.java)
                if (overViewModel?.overViewCourseModel?.states != null) {
                    intent.putExtra("STATE_ADDRESS", Gson().toJson(overViewModel?.overViewCourseModel?.states))
                }
                startActivityForResult(intent, REQUEST_ADD_ADDRESS)
            } else if (FlagUtils.isOn(metadata.showSignUp)) {
                openDeeplink(null)
            } else {
                listener?.onBuyClicked()
            }
        }
    }

    private fun onViewCouponsClicked(model: GetOverviewModel.OverViewModel, view: View) {
        val map = HashMap<String, Any>()
        map["courseId"] = courseId
        map["courseName"] = model.overViewCourseModel?.details?.name.toString()
        Analytics.trackCouponsView(requireActivity(), map)
        bottomSheetDialog?.show()
    }

    private fun onRxEvent(event: Any?) {
        if (event is BooleanEvent) {
            event.value?.let {
                // The boolean is kept as its YesNo code value, and the overview reloads on every
                // BooleanEvent, even when value is null.
                courseStatusCode = (if (it) YesNo.YES else YesNo.NO).value
            }
            fetchOverview()
        }
    }

    private fun onLiveCardClicked(card: BatchDetailsModel.LiveCard, view: View) {
        // The cta is null-checked here, but onLiveCardCtaClicked reads card.cta directly.
        if (card.cta != null && card.cta.deeplink != null) {
            DeeplinkHandler.handleDeeplink(requireContext(), card.cta.deeplink!!, null)
        }
    }

    private fun showBottomSheet(view: View) {
        bottomSheetDialog?.show()
    }

    override fun onAddToMyCourse() {
        // Only tutors are tracked, but the listener is told for every role.
        if (presenter.isTutor())
            AppConstants.trackTutorEvent(requireContext(), "Add to my course")
        listener?.onAddToMyCourse()
    }

    fun animateFloat(imageview: View, from: Float, to: Float) {
        val valueRotator = ValueAnimator.ofFloat(from, to)
        // The rotation runs from "from" to "to" over 250 ms, and animateRotation applies each
        // frame.
        valueRotator.duration = 250
        valueRotator.addUpdateListener { animator -> animateRotation(imageview, animator) }
        valueRotator.start()
    }

    fun loadPriceDetails() {
        // This needs the fragment view to be created; the !! throws if view is null or the layout
        // lacks the id.
        view?.findViewById<RelativeLayout>(R.id.llCouponAssigned)!!.visibility = View.VISIBLE
        when {
            presenter.isTutor() -> {
                showAvailableCoupons()
                // The true argument asks for the first page; the scroll listener below asks for
                // later pages with false.
                presenter.fetchCoupons(true, courseId)
                view?.findViewById<RecyclerView>(R.id.rv_coupon_display)!!.layoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // The spacing decoration is added only when a context exists. Each call adds
                // another decoration and scroll listener to the same list, so this should run once
                // per view.
                val spacingItemDecoration = context?.resources?.getDimension(co.tarly.uthly.R.dimen.ayp_8dp)?.toInt()?.let {
                    SpacingItemDecoration2(it, 0)
                }
                if (spacingItemDecoration != null) {
                    view?.findViewById<RecyclerView>(R.id.rv_coupon_display)?.addItemDecoration(spacingItemDecoration)
                }
                // The adapter starts empty and is filled as fetchCoupons results arrive.
                couponsAdapter = CouponsAdapter(requireContext(), ArrayList<CouponsModel>(), this)
                view?.findViewById<RecyclerView>(R.id.rv_coupon_display)?.adapter = couponsAdapter
                view?.findViewById<RecyclerView>(R.id.rv_coupon_display)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        val layoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                        val lastItemPosition: Int = layoutManager.findLastVisibleItemPosition()
                        val items: Int? = recyclerView.adapter?.itemCount
                        // Load the next page once the last coupon is visible
                        if (lastItemPosition + 1 == items) {
                            val iAmLoading: Boolean = presenter.isLoading()
                            // isLoading keeps repeated scroll callbacks from asking for the same
                            // page twice while a fetch is in flight, and hasMorePages stops
                            // requests after the last page.
                            if (!iAmLoading && presenter.hasMorePages()) {
                                presenter.fetchCoupons(false, courseId)
                            }
                        }
                    }
                })
            }
            presenter.isStudent() -> {
                presenter.fetchStudentCoupons(courseId)
                // Students do not get the inline coupon lists; their coupons appear in the bottom
                // sheet opened from tvAnotherCoupon.
                view?.findViewById<View>(R.id.couponRecyclerView)!!.visibility = View.GONE
                view?.findViewById<RecyclerView>(R.id.rv_coupon_display)!!.visibility = View.GONE
                setupCouponBottomSheet()

                view?.findViewById<TextView>(R.id.tvAnotherCoupon)!!.setOnClickListener {
                    bottomSheetDialog?.show()
                }
            }
        }
    }
}
