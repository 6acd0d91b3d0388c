/*
 * Drives the course overview screen: the presenter loads a course model and calls back
 * showOverview, which fills every section (cover, live cards, faculties, resources, prices,
 * payment summary, free content and the bottom actions for each role) and wires each click to a
 * handler, most of them static helpers in the companion object. onAttach requires the host to
 * implement OverviewListener. onCreateView runs initViews to inject and attach the presenter, and
 * onViewReady then reads the course id, subscribes to socket and bus events and builds the
 * adapters, so fetchOverview does nothing until injection is done. Coupon data arrives through
 * showCoupons and showCouponDetails, which fill the price summary and keep couponStatus,
 * appliedCouponCode and batchCode for the host's checkout callbacks. Several sheet builders share
 * the bottomSheetDialog field and each one replaces it, so handlers that only show that field
 * display whichever sheet was built last.
 */
package app.course.overview

import android.Manifest
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.base.UserBaseModel
import co.classplus.app.data.model.batch.overview.BatchDetailsModel
import co.classplus.app.data.model.chat.DbParticipant
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.model.videostore.overview.CouponLabelModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.ui.common.chat.chatwindow.ChatWindowActivity
import co.classplus.app.ui.common.videostore.batchdetail.faculties.StoreFacultiesActivity
import co.tarly.uthly.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.ui.base.BaseFragment
import app.ui.onlineoverview.presenter.CoursePageListener
import app.ui.common.CommonUtils
import app.ui.onlineoverview.presenter.download.CourseDownloadHelper
import app.course.overview.adapters.LiveActionListenerHolder
import app.course.overview.adapters.UpcomingLiveAdapter
import app.ui.datepicker.ChatTimeFormatter
import app.ui.datepicker.AppConstants
import app.ui.datepicker.DeeplinkHandler
import app.data.analytics.Analytics
import app.data.helpers.prefs.PreferenceHelper
import app.data.DataManager
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject
import android.Manifest.permission
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Handler
import android.os.Parcelable
import android.text.Annotation
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.ContentUtils
import app.common.dialog.ConfirmationDialog
import app.course.overview.coupons.CouponItem
import app.course.overview.coupons.CouponListAdapter
import app.course.overview.coupons.CouponModel
import app.download.OfflineDownloadTracker
import app.main.core.ui.screens.common.dialogs.ConfirmDialog
import app.main.core.ui.screens.common.isValidString
import app.main.core.ui.screens.common.orFalse
import app.main.core.ui.screens.common.toVisibility
import app.ui.common.utils.FlagUtils
import app.ui.common.utils.decoration.SpacingItemDecoration2
import app.ui.datepicker.AnalyticsHelper
import app.ui.datepicker.AppConstants.YesNo
import app.ui.datepicker.DateUtils
import app.ui.datepicker.ImageUtils
import app.ui.datepicker.Logger
import app.ui.datepicker.SourceTypeUtils
import app.ui.datepicker.VideoUtils
import app.utils.events.BooleanEvent
import butterknife.ButterKnife
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.chatV2.events.BaseSocketEvent
import co.classplus.app.data.model.chatV2.events.DownloadSocketEvent
import co.classplus.app.data.model.chatV2.events.DownloadUpdateSocketEvent
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.liveClasses.LiveSession
import co.classplus.app.data.model.videostore.course.CourseBaseModel
import co.classplus.app.data.model.videostore.course.CourseFooterModel
import co.classplus.app.data.model.videostore.course.CourseListModel
import co.classplus.app.data.model.videostore.overview.CouponPriceDetail
import co.classplus.app.data.model.videostore.overview.CouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel.MetaData
import co.classplus.app.data.model.videostore.overview.GetOverviewModel.OverViewModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel.SocialLinks
import co.classplus.app.data.model.videostore.overview.GetOverviewModel.States
import co.classplus.app.data.model.videostore.overview.PriceBreakupModel
import co.classplus.app.data.model.videostore.overview.ResalePricingModel
import co.classplus.app.data.model.videostore.overview.faculty.FacultiesInfoModel
import co.classplus.app.data.model.videostore.overview.live.UpcomingLiveModel
import co.classplus.app.ui.common.liveClasses.AgoraLiveClassesActivity
import co.classplus.app.ui.common.offline.player.OnlineExoPlayerActivity
import co.classplus.app.ui.common.pdfview.PdfViewerActivity
import co.classplus.app.ui.common.videostore.batchdetail.ContentActivity
import co.classplus.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.classplus.app.ui.common.videostore.batchdetail.overview.AddAddressActivity
import co.classplus.app.ui.common.videostore.batchdetail.overview.EditDeleteAddressActivity
import co.classplus.app.ui.common.videostore.batchdetail.overview.permissions.CourseResellPermissionsActivity
import co.classplus.app.ui.common.videostore.teststats.StoreTestStatsActivity
import co.classplus.app.ui.custom.ExpandableTextView
import co.classplus.app.ui.custom.HeightWrappingViewPager
import co.classplus.app.ui.live.GoLiveActivity
import co.classplus.app.ui.student.cms.instructions.InstructionsActivity
import co.classplus.app.ui.student.cms.web.CMSWebviewActivity
import co.classplus.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity
import co.classplus.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList
import java.util.Calendar

// Fragment for the course overview screen.
class CourseOverviewFragment :
    BaseFragment(),
    OverviewView,
    CourseDownloadHelper.DownloadCallback,
    CouponsAdapter.CouponCallback,
    CouponInfoAdapter.CourseActionListener,
    FacultyAdapter.FacultyListener,
    LiveActionListenerHolder.ContentCallback,
    UpcomingLiveAdapter.Listener {
    /**
     * Injected in initViews by getActivityComponent().inject, so it is unset before onCreateView.
     * fetchOverview checks isInitialized for that reason, while every other use assumes injection
     * has already happened.
     */
    @Inject
    lateinit var presenter: OverviewPresenter<OverviewView>

    /**
     * Used only by sendAnalyticsEvent, which calls trackEvent on it with the course id and name.
     */
    @Inject
    lateinit var analyticsHelper: PreferenceHelper

    /**
     * Used only in showCouponDetails, to read and store the per-course view counter that drives
     * the repeated-view event.
     */
    @Inject
    lateinit var dataManager: DataManager


    /**
     * Student coupon sheet built by setupCouponBottomSheet. It stays null for tutors, and
     * showCoupons skips the sheet adapter while it is null. It is dismissed after a coupon is
     * applied or removed and by its own close icon.
     */
    private var couponDialog: BottomSheetDialog? = null
    /**
     * Inflated reseller coupon layout from cancelledDialogue. Its parent, which exists only after
     * setContentView, is treated as the sheet container.
     */
    private var rootView: View? = null
    /**
     * This field and the three below are views inside the student coupon sheet, captured by
     * setupCouponBottomSheet so that showCoupons can fill them later without looking them up
     * again.
     */
    private var containerLayout: LinearLayout? = null
    private var titleView: TextView? = null
    /**
     * Coupon code entry in the student sheet. onApplyCouponClick reads its text as the code to
     * apply and then rewrites it in upper case.
     */
    private var couponCodeInput: EditText? = null
    private var couponActionView: TextView? = null
    /**
     * Taken from the application object in initViews. startDownload asks it whether a content URL
     * is already stored offline and uses it to start new downloads.
     */
    private var downloadTracker: OfflineDownloadTracker? = null
    /**
     * Reseller coupon sheet created once by cancelledDialogue from onViewReady. Its close image
     * dismisses it.
     */
    private var cancelDialog: BottomSheetDialog? = null
    /**
     * Created in onViewReady to hold the socket-event and bus subscriptions, and disposed in
     * onDestroy so neither keeps calling into a destroyed fragment.
     */
    private var disposables: CompositeDisposable? = null
    private var searchSubject: PublishSubject<String>? = null


    /**
     * Set from the PARAM_COURSE_ID argument in onViewReady and stays -1 before that. Every
     * presenter call, analytics map and launched screen takes it from here.
     */
    private var courseId: Int = -1
    /**
     * Behaviour of the reseller coupon sheet. cancelledDialogue takes it from the sheet container
     * and puts it in the hidden state.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var isVisible: Boolean = true
    /**
     * Set by onRxEvent from a BooleanEvent and passed on to presenter.loadOverview. It stays null
     * until the first such event arrives.
     */
    private var courseStatusCode: Int? = null
    /**
     * Share URL from the most recent showOverview. An empty URL leaves the earlier value in place.
     * copyCouponCode and shareCourse read it.
     */
    private var copyText: String? = null
    /**
     * Shared sheet slot. showPriceBreakup, showResalePricing, showRecipientSheet,
     * showRestrictionSheet, showTrialSheet and showUpcomingLiveSheet each assign a new dialog
     * here. onHelpClick, onViewCouponsClicked, onSetSellingPriceClick and the another-coupon link
     * show whatever it holds at that moment.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Last model handed to showOverview. The address handlers, getCourseStatus, the trial sheet
     * buy button and the upcoming sheet read it after rendering.
     */
    private var overViewModel: GetOverviewModel.OverViewModel? = null
    private var footerAdapter: CourseFooterAdapter? = null
    private var shareAllowed: Boolean = false
    /**
     * Coupon text and redeem id from the label in showCouponDetails. When either is missing, both
     * are set to the empty string, and couponStatus becomes 0.
     */
    private var appliedCouponCode: String? = null
    /**
     * Passed as the third argument of presenter.applyCoupon from the tutor list and the student
     * sheet, and handed to the host through onCallRequested.
     */
    private var batchCode: String? = null

    /**
     * 1 when showCouponDetails found both a coupon text and a redeem id, else 0. onCheckoutClicked
     * and showCouponDetails pass it to listener.onTabSelected.
     */
    private var couponStatus: Int = 0
    /**
     * Host activity, assigned in onAttach. The many listener!! calls assume onAttach has run and
     * the host implements OverviewListener.
     */
    private var listener: OverviewListener? = null
    /**
     * Set to true the first time showCouponDetails receives coupon data and never reset. It
     * travels with every onActionTriggered call.
     */
    private var couponLoaded: Boolean = false
    /**
     * Content waiting for storage permission. onDownloadContent stores it and request 72 opens it
     * once permission is granted.
     */
    private var selectedContent: ContentBaseModel? = null
    /**
     * Eligibility flag stored with pendingFileContent by onDownloadRequested, so request 73 can
     * replay handleTestClick with the same arguments after a grant.
     */
    private var liveClassEligible: Boolean? = null
    /**
     * Both lateinit views are created only by showUpcomingLiveSheet. updateUpcomingLives checks
     * isInitialized because presenter callbacks can arrive before the sheet has ever opened.
     */
    private lateinit var upcomingProgressBar: ProgressBar
    private lateinit var upcomingBottomSheetLiveAdapter: UpcomingLiveAdapter
    private var sharePresenter: UpcomingLiveAdapter? = null
    /**
     * Set in onPause so the next onResume reloads the course. The first resume after creation does
     * not reload here.
     */
    private var wasPaused: Boolean = false
    /**
     * Source tag read from the host activity's intent in onViewReady. It is added to the
     * course-opened analytics event only when isValidString accepts it.
     */
    private var clickSource: String? = null
    /**
     * -1 marks addressType as unset for FlagUtils.isUnset, which picks the add-address screen over
     * edit.
     * -1 marks no selection. It must fail CommonUtils.isValidId so checkout skips applyCoupon.
     */
    private var addressType: Int? = -1

    private var couponsAdapter: CouponsAdapter? = null
    /**
     * Created in onViewReady with this fragment as listener; showOverview clears it and refills it
     * with the co-owner list on each load.
     */
    private var facultyAdapter: FacultyAdapter? = null
    /**
     * Pager adapter for upcoming live classes, created in onViewReady with the current user id and
     * refreshed by showOverview with the purchase flag.
     */
    private var contentAdapter: LiveActionListenerHolder? = null
    /**
     * Free-content adapter, rebuilt by showOverview whenever free content is present; null
     * otherwise. Socket download events refresh it and permission grants use it to open or
     * download content.
     */
    private var adapter: CourseDownloadHelper? = null
    private var couponInfoAdapter: CouponInfoAdapter? = null
    /**
     * Recreated by showOverview when there is no payment summary; coupon callbacks push all price
     * rows except the last into it.
     */
    private var priceDetailsAdapter: PriceDetailsAdapter? = null
    /**
     * Starts from the state the presenter saved and changes when showSelectedState is called; it
     * is the state shown in the purchasing-in label.
     */
    private var selectedState: GetOverviewModel.States? = null
    /**
     * Built by showAvailableCoupons on the tutor path of loadPriceDetails; onDismissSheetClick
     * reaches it through getAvailableCouponsDialog.
     */
    private var availableCouponsDialog: BottomSheetDialog? = null
    private var pendingFileContent: ContentBaseModel? = null

    private var isRefreshing = false
    private var couponApplied: Boolean = false
    var isReloading: Boolean = false
    /**
     * Reset to null at each showOverview and set to the delivery address id only when a student
     * has a saved shipment address.
     */
    private var addressId: Int? = -1
    private var coursePageListener: CoursePageListener? = null
    /**
     * Computed in showOverview from metadata isPurchased equal to YES; it hides the
     * change-delivery link and is passed to the upcoming adapter.
     */
    private var isPurchased = false
    private var contentView: View? = null
    private var bottomLayout: LinearLayout? = null
    private var bottomTitleView: TextView? = null
    private var bottomSubtitleView: TextView? = null
    /**
     * True only until fetchOverview has issued its first request, so only that request tells the
     * presenter it is the first load.
     */
    private var isFirstLoad: Boolean = true
    private var dataLoaded: Boolean = false
    var isLoaded: Boolean = false
    var coursesAdapter: UpcomingLiveAdapter? = null
    var liveDialog: BottomSheetDialog? = null
    var infoDialog: BottomSheetDialog? = null
    var tvHeaderTitle: TextView? = null
    var tvHeaderSubtitle: TextView? = null
    var tvTitle: TextView? = null
    var tvSubtitle: TextView? = null

    // Callbacks to the screen hosting this fragment.
    interface OverviewListener {
        fun onCouponsLoaded()
        fun onActionTriggered(item: String?, isChecked: Boolean)
        fun hideCouponSheet()
        fun hideCouponSection()
        fun hideLoader()
        fun onTabSelected(position: Int, actionMsg: String?)
        fun onOverviewLoaded(metaData: GetOverviewModel.MetaData?, overviewModel: GetOverviewModel.OverViewModel?)
        /**
         * This class calls it from onCheckoutClicked with addressType as the argument, once
         * CommonUtils.isValidId accepts that value.
         */
        fun applyCoupon(couponId: Int?)
        /**
         * Receives batchCode from showCouponDetails and the course name from showOverview, so the
         * host gets both kinds of value through the same callback.
         */
        fun onCallRequested(number: String?)
        fun onAddToMyCourse()
        fun hideLoading()
        /**
         * Its result is sent as the PARAM_AMOUNT extra by openContentDetail and openFreeContent.
         */
        fun getCourseId(): Long
        fun onSocialLinksLoaded(socialLinks: GetOverviewModel.SocialLinks?)
        fun onLoadingChanged(isLoading: Boolean)
        fun onCourseClosed()
        fun onCouponApplied(couponCode: String?)
        /**
         * Called with the submit button's value from showCouponDetails and with
         * priceDetails.totalPayableAmount from showOverview.
         */
        fun onCourseSelected(courseId: Long)
        fun onBuyClicked()
        fun hideCouponSecion()
        fun onCourseRefreshed()
        fun onOverviewRefreshed()
        fun onRefreshRequested()
        fun onCountChanged(count: Int?)
    }

    fun animateRotation(
        view: View,
        animator: ValueAnimator,
    ) {
        // The cast works because animateFloat creates the animator with ofFloat; an animator built
        // another way would fail here.
        view.rotation = animator.animatedValue as Float
    }

    /**
     * Collapses or expands the free-content list. The arrow turns to 0 degrees when the list
     * closes and to 180 when it opens. isLast is shouldShowCollapsed from showOverview (more than
     * three items), and only then does the view-all link follow the list's state. Every lookup
     * uses !!, so this must only run while the fragment view exists.
     */
    private fun toggleFreeContent(
        isLast: Boolean,
        view: View,
    ) {
        if (this.view?.findViewById<RecyclerView>(R.id.rvFreeContent)!!.visibility == View.VISIBLE) {
            animateFloat(
                this.view?.findViewById<View>(R.id.ivFreeContentDropDown)!!,
                this.view?.findViewById<ImageView>(R.id.ivFreeContentDropDown)!!.rotation,
                0f,
            )
            this.view?.findViewById<RecyclerView>(R.id.rvFreeContent)!!.visibility = View.GONE
            if (isLast) {
                this.view?.findViewById<TextView>(R.id.tvViewAllFreeContent)!!.visibility = View.GONE
            }
        } else {
            animateFloat(
                this.view?.findViewById<View>(R.id.ivFreeContentDropDown)!!,
                this.view?.findViewById<ImageView>(R.id.ivFreeContentDropDown)!!.rotation,
                180f,
            )
            this.view?.findViewById<RecyclerView>(R.id.rvFreeContent)!!.visibility = View.VISIBLE
            if (isLast) {
                this.view?.findViewById<TextView>(R.id.tvViewAllFreeContent)!!.visibility =
                    View.VISIBLE
                // The click listener is set again on every expand; openFreeContent opens the full
                // free folder rather than the three items shown here.
                this.view?.findViewById<TextView>(R.id.tvViewAllFreeContent)!!.setOnClickListener {
                    openFreeContent()
                }
            }
        }
    }

    /**
     * Dismisses whichever dialog currently sits in bottomSheetDialog, which is why every sheet
     * that shares that field wires its done or close control here.
     */
    private fun dismissBottomSheet(view: View) {
        bottomSheetDialog?.dismiss()
    }

    /**
     * When FlagUtils.isOn(signUpRequired) holds, the user is sent to the login deeplink. Otherwise
     * the like is toggled by sending 1 - isLiked, so a liked course (1) sends 0 and an unliked one
     * (0) sends 1. The presenter's reply arrives in onLikeStatusChanged. Students get the
     * liked_course action in both branches.
     */
    private fun onLikeClicked(signUpRequired: Int, model: GetOverviewModel.OverViewModel?,
                              metaData: GetOverviewModel.MetaData, view: View) {
        if (FlagUtils.isOn(signUpRequired)) {
            openDeeplink(null)
        } else {
            val map = HashMap<String, Any>()
            map["ACTION"] = "Like Course"
            map["courseId"] = courseId.toString()
            map["courseName"] = model?.overViewCourseModel?.details?.name.toString()
            // Logs the status being requested, not the current one: an isLiked of 1 is logged as
            // 0.
            map["status"] = (1 - metaData.isLiked).toString()
            getCourseStatus()?.let { map["courseStatus"] = it }
            Analytics.trackEvent(requireContext(), map)
            presenter.updateLiveStatus(courseId, 1 - metaData.isLiked)
        }
        if (presenter.isStudent()) {
            listener?.onActionTriggered("liked_course", couponLoaded)
        }
    }

    /**
     * Collects the views restriction and then the duration restriction, skipping whichever is
     * null, and shows them in the restriction sheet. Does nothing when showOverview found no
     * disclaimer or the user is not a student.
     */
    private fun onRestrictionInfoClicked(isEnabled: Boolean, model: GetOverviewModel.VideoDisclaimerModel?, view: View) {
        if (!isEnabled) {
            return
        }
        val list = ArrayList<GetOverviewModel.OverviewRestrictionInfoModel>()
        model?.restrictionViewsModel?.let { list.add(it) }
        model?.restrictionDurationModel?.let { list.add(it) }
        showRestrictionSheet(list)
    }

    /**
     * Logs the click under the tutor or the student event set, then dials the course creator's
     * number through CommonUtils.makeCall.
     */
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

    /**
     * Courses with physical delivery first need an address. With addressType still unset, the
     * add-address screen opens, otherwise the edit screen. Both start with request 123, and
     * onActivityResult continues checkout when that screen returns OK. Other courses go to
     * checkout at once. value is the showSignUp value that showOverview passes in, and it becomes
     * onCheckoutClicked's courseType.
     */
    private fun onBuyNowClicked(model: GetOverviewModel.OverViewModel, value: Int, view: View) {
        if (FlagUtils.isOn(model.overViewCourseModel?.physicalShipment?.isPhysicalDeliveryEnabled)) {
            // A physical kit needs a delivery address before checkout
            val intent = Intent(requireContext(),
                    if (FlagUtils.isUnset(addressType)) AddAddressActivity::class.java else EditDeleteAddressActivity::class.java)
            if (model.overViewCourseModel?.states != null) {
                // The state list travels as a JSON string, so the address screens receive the same
                // states the overview was built with.
                intent.putExtra("STATE_ADDRESS", Gson().toJson(model.overViewCourseModel?.states))
            }
            intent.putExtra("IS_BUY_PROCESS", true)
            startActivityForResult(intent, 123)
            return
        }
        onCheckoutClicked(value, false)
    }

    /**
     * A download event refreshes the free-content rows only when it carries an id. A download
     * update marked as deleted reloads the whole overview and logs any failure instead of
     * throwing; other updates only refresh the rows. Any other event type is ignored.
     */
    private fun onSocketEvent(event: BaseSocketEvent?) {
        if (event is DownloadSocketEvent) {
            if (event.id != null) {
                adapter?.notifyDataSetChanged()
            }
        } else if (event is DownloadUpdateSocketEvent) {
            if (event.isDeleted) {
                try {
                    fetchOverview()
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            } else {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Click on the whole classic live card; it follows the card's CTA deeplink and does nothing
     * when there is none.
     */
    private fun onLiveCardCtaClicked(card: BatchDetailsModel.LiveCard, view: View) {
        if (card.cta.deeplink != null) {
            DeeplinkHandler.handle(requireContext(), card.cta.deeplink!!, null)
        }
    }

    /**
     * Sends two analytics events, a permissions-view event and a generic action event, then opens
     * the permissions screen in edit mode (last argument 1) when canEditPermissions is 1, or in
     * view mode (0) otherwise. The screen is started from the activity, so its result returns to
     * the host activity under COURSE_PERMISSIONS_REQ_CODE, not to onActivityResult here.
     * showOverview sets this click only when sharedPermissions has at least one entry.
     */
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
        if ((model.overViewCourseModel?.metadata?.canEditPermissions ?: 0) == 1) {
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

    /**
     * Handles a tap on the state-selection row, checking in order: physical delivery opens the
     * add-address screen, a sign-up requirement opens the login deeplink, and anything else asks
     * the host to start buying. Nothing happens while the cached model has no metadata. The
     * delivery flag is read from metadata, while onBuyNowClicked reads it from physicalShipment.
     */
    private fun onAddressClicked(view: View) {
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

    /**
     * Logs the coupons view and shows the shared sheet, which holds whichever sheet was built
     * last.
     */
    private fun onViewCouponsClicked(model: GetOverviewModel.OverViewModel, view: View) {
        val map = HashMap<String, Any>()
        map["courseId"] = courseId
        map["courseName"] = model.overViewCourseModel?.details?.name.toString()
        Analytics.trackCouponsView(requireActivity(), map)
        bottomSheetDialog?.show()
    }

    /**
     * Only a BooleanEvent counts: true stores the YES value and false the NO value in
     * courseStatusCode, and the overview reloads with it. A BooleanEvent whose value is null keeps
     * the old code but still reloads.
     */
    private fun onRxEvent(event: Any?) {
        if (event is BooleanEvent) {
            event.value?.let {
                courseStatusCode = (if (it) YesNo.YES else YesNo.NO).value
            }
            fetchOverview()
        }
    }

    /**
     * CTA button of the classic live card and of the third live card; it follows the CTA deeplink
     * when both the CTA and its deeplink exist.
     */
    private fun onLiveCardClicked(card: BatchDetailsModel.LiveCard, view: View) {
        if (card.cta != null && card.cta.deeplink != null) {
            DeeplinkHandler.handle(requireContext(), card.cta.deeplink!!, null)
        }
    }

    private fun showBottomSheet(view: View) {
        bottomSheetDialog?.show()
    }

    /**
     * Tutors get an analytics event first; the host then handles adding the course for every role.
     */
    override fun onAddToMyCourse() {
        if (presenter.isTutor())
            AppConstants.trackTutorEvent(requireContext(), "Add to my course")
        listener?.onAddToMyCourse()
    }

    /**
     * Rotates the view from one angle to another over 250 ms, with animateRotation applying each
     * frame.
     */
    fun animateFloat(imageview: View, from: Float, to: Float) {
        val valueRotator = ValueAnimator.ofFloat(from, to)
        valueRotator.duration = 250
        valueRotator.addUpdateListener { animator -> animateRotation(imageview, animator) }
        valueRotator.start()
    }

    /**
     * Shows the coupon row and loads coupons for the role. Tutors get a horizontal list that
     * pages: the first page is requested with true, and later pages with false once the last
     * coupon is on screen. Students get a coupon-details request, a hidden list and the coupon
     * sheet built by setupCouponBottomSheet. A user who is neither sees the row with nothing
     * loaded into it. showOverview calls this only when the course has no payment summary.
     */
    fun loadPriceDetails() {
        view?.findViewById<RelativeLayout>(R.id.llCouponAssigned)!!.visibility = View.VISIBLE
        when {
            presenter.isTutor() -> {
                showAvailableCoupons()
                view?.findViewById<RecyclerView>(R.id.rv_coupon_display)!!.layoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // The spacing comes from a dimension resource; when the context is gone the
                // decoration is null and none is added.
                val spacingItemDecoration = context?.resources?.getDimension(co.tarly.uthly.R.dimen.ayp_8dp)?.toInt()?.let {
                    SpacingItemDecoration2(it, 0)
                }
                if (spacingItemDecoration != null) {
                    view?.findViewById<RecyclerView>(R.id.rv_coupon_display)?.addItemDecoration(spacingItemDecoration)
                }
                // The adapter starts empty; showCoupons fills it when the first page arrives and
                // appends later pages.
                couponsAdapter = CouponsAdapter(requireContext(), ArrayList<CouponsModel>(), this)
                view?.findViewById<RecyclerView>(R.id.rv_coupon_display)?.adapter = couponsAdapter
                presenter.loadCoupons(true, courseId)
                view?.findViewById<RecyclerView>(R.id.rv_coupon_display)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        val layoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                        val lastItemPosition: Int = layoutManager.findLastVisibleItemPosition()
                        val items: Int? = recyclerView.adapter?.itemCount
                        // Load the next page once the last coupon is visible
                        if (lastItemPosition + 1 == items) {
                            // Both checks stop a second request while one is in flight and stop
                            // requests after the last page. Example: with 10 coupons and position
                            // 9 visible, 9 + 1 equals 10, so the next page loads if the presenter
                            // is idle and has more.
                            if (!presenter.isLoading() && presenter.hasMoreItems()) {
                                presenter.loadCoupons(false, courseId)
                            }
                        }
                    }
                })
            }
            presenter.isStudent() -> {
                presenter.loadCourseCoupons(courseId)
                view?.findViewById<View>(R.id.couponRecyclerView)!!.visibility = View.GONE
                view?.findViewById<RecyclerView>(R.id.rv_coupon_display)!!.visibility = View.GONE
                setupCouponBottomSheet()

                // The another-coupon link shows the shared bottomSheetDialog, not couponDialog.
                view?.findViewById<TextView>(R.id.tvAnotherCoupon)!!.setOnClickListener {
                    bottomSheetDialog?.show()
                }
            }
        }
    }

    /**
     * A non-null message means the coupon was removed: the sheet closes and a removal toast
     * appears. The overview reloads in every case so the prices reflect the change.
     */
    override fun onCouponResult(couponCode: String, message: String?) {
        if (message != null) {
            if (couponDialog != null) {
                couponDialog!!.dismiss()
            }
            showToast(getString(R.string.coupon_removed))
        }
        presenter.loadOverview(courseId)
    }

    /**
     * Fills the newer go-live card or hides it when the card is null. showOverview then binds the
     * classic live card only when this one is not visible. Each CTA button keeps its layout
     * visibility when its text is empty but still gets a click handler. onCta1Click and
     * onCta2Click check eligibility before following the deeplink.
     */
    fun showGoLiveCard(liveCard: BatchDetailsModel.LiveCard?) {
        if (liveCard != null) {
            requireView().findViewById<View>(R.id.ll_live_stream_new).visibility = View.VISIBLE
            val ivThumbnailLive = requireView().findViewById<View>(R.id.ll_live_stream_new).findViewById<ImageView>(R.id.iv_thumbnail_live)
            val tvTextLive = requireView().findViewById<View>(R.id.ll_live_stream_new).findViewById<TextView>(R.id.tv_text_live)
            val tvGoLive = requireView().findViewById<View>(R.id.ll_live_stream_new).findViewById<TextView>(R.id.tv_go_live)
            val tvScheduleLive = requireView().findViewById<View>(R.id.ll_live_stream_new).findViewById<TextView>(R.id.tv_schedule_live)

            tvTextLive.text = liveCard.text

            // --- Image ---
            if (!TextUtils.isEmpty(liveCard.imageUrl)) {
                ivThumbnailLive.visibility = View.VISIBLE
                ImageUtils.loadImage(
                    ivThumbnailLive, liveCard.imageUrl, ContextCompat.getDrawable(
                        requireContext(), R.drawable.ic_go_live
                    )
                )
            } else {
                ivThumbnailLive.visibility = View.GONE
            }

            // --- CTA1 ---
            if (liveCard.cta1 != null) {
                // Text is set only when present; the visibility and the click handler do not
                // depend on it.
                if (!TextUtils.isEmpty(liveCard.cta1!!.text)) {
                    tvGoLive.visibility = View.VISIBLE
                    tvGoLive.text = liveCard.cta1!!.text
                }
                tvGoLive.setOnClickListener { v ->
                    onCta1Click(
                        liveCard, this, v
                    )
                }
            } else {
                tvGoLive.visibility = View.GONE
            }

            // --- CTA2 ---
            if (liveCard.cta2 != null) {
                if (!TextUtils.isEmpty(liveCard.cta2!!.text)) {
                    tvScheduleLive.visibility = View.VISIBLE
                    tvScheduleLive.text = liveCard.cta2!!.text
                }
                tvScheduleLive.setOnClickListener { v ->
                    onCta2Click(
                        liveCard, this, v
                    )
                }
            } else {
                tvScheduleLive.visibility = View.GONE
            }
        } else {
            requireView().findViewById<View>(R.id.ll_live_stream_new).visibility = View.GONE
        }
    }

    /**
     * Starts a full reload first, then writes the new status into the cached metadata and restyles
     * the button at once, so the UI does not wait for the reload. Status 1 shows the unlike text
     * in gray; any other value shows the like text in green.
     */
    override fun onLikeStatusChanged(likeStatus: Int) {
        refreshCourse()
        var metaData: MetaData? = null
        if ((overViewModel != null) && (overViewModel!!.overViewCourseModel != null)) {
            metaData = overViewModel!!.overViewCourseModel!!.metadata

        }

        metaData?.setLiked(likeStatus)

        if ((overViewModel != null) && (overViewModel!!.overViewCourseModel != null) && (overViewModel!!.overViewCourseModel!!.metadata != null)) {
            if (overViewModel!!.overViewCourseModel!!.metadata!!.isLiked() == 1) {
                requireView().findViewById<TextView>(R.id.tvLikeCourse).text =
                    getString(R.string.unlike_course)
                requireView().findViewById<TextView>(R.id.tvLikeCourse)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorSecondaryText))
                requireView().findViewById<LinearLayout>(R.id.llLikeCourse)
                    .setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r5)
            } else {
                requireView().findViewById<TextView>(R.id.tvLikeCourse).text =
                    getString(R.string.like_course)
                requireView().findViewById<TextView>(R.id.tvLikeCourse)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.green_wp))
                requireView().findViewById<LinearLayout>(R.id.llLikeCourse)
                    .setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_green_r5)
            }

        }
    }

    /**
     * Builds the student coupon sheet and keeps its views in fields that showCoupons fills once
     * coupons arrive. A new CouponInfoAdapter replaces the old one on each call. The sheet is
     * shown only by the another-coupon and view-all handlers.
     */
    fun setupCouponBottomSheet() {
        couponDialog = BottomSheetDialog(requireContext())
        val view = layoutInflater.inflate(R.layout.coupon_bottom_overview_student, null)
        couponDialog?.setContentView(view)
        containerLayout = view.findViewById(R.id.ll_edit_coupon_code)
        titleView = view.findViewById(R.id.tvStudentBSHeading)
        couponCodeInput = view.findViewById(R.id.couponCodeStudent)
        couponActionView = view.findViewById(R.id.couponActionStudent)
        view.findViewById<ImageView>(R.id.ivBottomSheetClose).setOnClickListener { v ->
            onDismissDialogClick(
                this, v
            )
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerStudentBottomSheet)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        couponInfoAdapter = CouponInfoAdapter(ArrayList(), this)
        recyclerView?.adapter = couponInfoAdapter
    }

    /**
     * The flag is true when the card's isAgora value is non-zero and false when it is missing or
     * zero. Request 104 reloads the overview when the live screen returns OK.
     */
    override fun onJoinAgoraLive(upcomingLiveModel: UpcomingLiveModel, position: Int) {
        val canForceOpenChat = (upcomingLiveModel.liveCard?.isAgora?.toInt() ?: 0) != 0
        startActivityForResult(
            AgoraLiveClassesActivity.createIntent(
                requireContext(), AppConstants.CourseType.MULTIPLE_COURSE.value.toString(),
                upcomingLiveModel.id.toString(), canForceOpenChat
            ), 104
        )
    }

    /**
     * Follows the card's CTA deeplink only when the card, the CTA and the deeplink are all
     * present.
     */
    override fun onLiveCtaDeeplink(upcomingLiveModel: UpcomingLiveModel, position: Int) {
        if (upcomingLiveModel.liveCard != null && upcomingLiveModel.liveCard!!.cta != null && upcomingLiveModel.liveCard!!.cta!!.deeplink != null) {
            DeeplinkHandler.handle(
                requireContext(),
                upcomingLiveModel.liveCard!!.cta!!.deeplink!!, null
            )
        }
    }

    /**
     * Remembers the item, then downloads it through the free-content adapter when storage
     * permission is held. Otherwise it asks for permission under request 72, and a grant there
     * calls adapter.openContent on the remembered item rather than downloadContent.
     */
    override fun onDownloadContent(context: Context, contentBaseModel: ContentBaseModel) {
        selectedContent = contentBaseModel
        if (hasPermission(permission.WRITE_EXTERNAL_STORAGE)) {
            if (adapter != null) {
                adapter!!.downloadContent(context, contentBaseModel, this)
            }
        } else {
            requestPermissions(72, *presenter.getPermissionRequests(
                permission.WRITE_EXTERNAL_STORAGE))
        }
    }

    /**
     * The presenter delivers upcoming-live pages here; they are dropped until
     * showUpcomingLiveSheet has created the progress bar and adapter.
     */
    override fun updateUpcomingLives(isListRefresh: Boolean, upcomingLiveModelList : ArrayList<UpcomingLiveModel>) {
        if (::upcomingProgressBar.isInitialized && ::upcomingBottomSheetLiveAdapter.isInitialized) {
            upcomingProgressBar.visibility = View.GONE
            upcomingBottomSheetLiveAdapter.updateList(isListRefresh, upcomingLiveModelList)
        }
    }

    /**
     * First passes addressType to the host's applyCoupon when CommonUtils.isValidId accepts it.
     * The initiated-checkout event is sent in every case. A course that CommonUtils.isPaidCourse
     * accepts goes to the login deeplink tagged Buy Course. Any other course can first select the
     * plan tab with the current coupon state and then asks the host to close.
     */
    fun onCheckoutClicked(courseType: Int, showPlanTab: Boolean) {
        if(CommonUtils.isValidId(this.addressType)){
            listener?.applyCoupon(addressType)
        }
        listener?.onActionTriggered(
            "fb_mobile_initiated_checkout",
            couponLoaded
        )
        if (CommonUtils.isPaidCourse(courseType)) openDeeplink("Buy Course")
        else {
            if (showPlanTab) {
                listener?.onTabSelected(couponStatus, appliedCouponCode)
            }
            listener?.onCourseClosed()
        }
    }

    /**
     * Update live stream
     *
     * @param liveCard
     */
    fun bindLiveStream(liveCard: BatchDetailsModel.LiveCard?) {
        if (liveCard != null) {
            requireView().findViewById<View>(R.id.ll_live_stream).visibility = View.VISIBLE
            val ivThumbnail = requireView().findViewById<View>(R.id.ll_live_stream).findViewById<ImageView>(R.id.iv_thumbnail)
            val tvLiveText = requireView().findViewById<View>(R.id.ll_live_stream).findViewById<TextView>(R.id.tv_live_text)
            val tvDisabled = requireView().findViewById<View>(R.id.ll_live_stream).findViewById<TextView>(R.id.tv_go_live)
            val tvBottomText = requireView().findViewById<View>(R.id.ll_live_stream).findViewById<TextView>(R.id.tv_bottom_text)
            val ivBottomThumbnail = requireView().findViewById<View>(R.id.ll_live_stream).findViewById<ImageView>(R.id.iv_bottom_text)
            val tvCenter = requireView().findViewById<View>(R.id.ll_live_stream).findViewById<TextView>(R.id.tv_center)
            val tvLabelText = requireView().findViewById<View>(R.id.ll_live_stream).findViewById<TextView>(R.id.tv_label)
            val llTextLabel = requireView().findViewById<View>(R.id.ll_live_stream).findViewById<LinearLayout>(R.id.llLabel)
            val llRightAction = requireView().findViewById<View>(R.id.ll_live_stream).findViewById<LinearLayout>(R.id.ll_right_action)
            val ivDots = requireView().findViewById<View>(R.id.ll_live_stream).findViewById<ImageView>(R.id.iv_dots)

            //Main Thumbnail
            if (!TextUtils.isEmpty(liveCard.imageUrl)) {
                ivThumbnail.visibility = View.VISIBLE
                ImageUtils.loadImage(
                    ivThumbnail, liveCard.imageUrl, ContextCompat.getDrawable(
                        requireContext(), R.drawable.ic_go_live
                    )
                )
            } else {
                ivThumbnail.visibility = View.GONE
            }

            //Live Text
            if (!TextUtils.isEmpty(liveCard.text)) {
                tvLiveText.visibility = View.VISIBLE
                tvLiveText.text = liveCard.text
            } else {
                tvLiveText.visibility = View.GONE
            }
            // Edit rights show the dots menu; the visibility set for the dots is adjusted again
            // further down this method.
            if (liveCard.canEdit == AppConstants.YesNo.YES.value) {
                ivDots.visibility = View.VISIBLE
            } else {
                ivDots.visibility = View.GONE
            }
            // Live Title
            if (!TextUtils.isEmpty(liveCard.text2)) {
                tvCenter.visibility = View.VISIBLE
                tvCenter.text = liveCard.text2
            } else {
                tvCenter.visibility = View.GONE
            }

            // CTA
            if (liveCard.cta != null) {
                if (!TextUtils.isEmpty(liveCard.cta!!.text)) {
                    tvDisabled.visibility = View.VISIBLE
                    tvDisabled.text = liveCard.cta!!.text
                    // Scheduled class: update the buttons once the start time in paramOne is reached
                    if (liveCard.cta!!.deeplink != null && liveCard.cta!!.deeplink!!.screen.equals(
                            "AGORA_SCHEDULED"
                        )
                    ) {
                        // An empty start time becomes "0", which puts it in the past, so the
                        // buttons update after 1 ms.
                        if (TextUtils.isEmpty(liveCard.cta!!.deeplink!!.paramOne)) {
                            liveCard.cta!!.deeplink!!.paramOne = "0"
                        }
                        // toLong throws on text that is not a number; the exception is logged and
                        // the buttons keep their current text.
                        try {
                            val currentTime = Calendar.getInstance().timeInMillis
                            // Delay until the start time. Example: a paramOne 60000 ms ahead of
                            // now waits a minute, and any past time is raised to 1 ms so the
                            // buttons update almost at once.
                            var difference =
                                liveCard.cta!!.deeplink!!.paramOne!!.toLong() - currentTime
                            if (difference < 0) {
                                difference = 1
                            }
                            // The Handler is bound to the calling thread's looper, and the posted
                            // update keeps references to these two views and to the fragment until
                            // it runs.
                            Handler().postDelayed({
                                updateJoinButtons(
                                    tvDisabled, tvLiveText, this
                                )
                            }, difference)
                        } catch (e: Exception) {
                            Logger.logException(e)
                        }
                    }
                }
                // The CTA button gets this handler even when its text is empty.
                tvDisabled.setOnClickListener { v ->
                    onLiveCardClicked(liveCard, v)
                }
            } else {
                tvDisabled.visibility = View.GONE
            }

            //Main Action on Card
            requireView().findViewById<View>(R.id.ll_live_stream).setOnClickListener { v ->
                onLiveCardCtaClicked(liveCard, v)
            }

            //Bottom Text
            if (liveCard.emblem != null && !TextUtils.isEmpty(liveCard.emblem!!.text)) {
                tvBottomText.visibility = View.VISIBLE
                tvBottomText.text = liveCard.emblem!!.text

                //Emblem 1 image
                if (!TextUtils.isEmpty(liveCard.emblem!!.iconUrl)) {
                    ivBottomThumbnail.visibility = View.VISIBLE
                    ImageUtils.loadIcon(
                        ivBottomThumbnail, liveCard.emblem!!.iconUrl, R.drawable.ic_clock_time_colorsecondarytext
                    )
                } else {
                    ivBottomThumbnail.visibility = View.GONE
                }
            } else {
                tvBottomText.visibility = View.GONE
                ivBottomThumbnail.visibility = View.GONE
            }

            //Apply Label Text
            if (liveCard.emblem2 != null && !TextUtils.isEmpty(liveCard.emblem2!!.text)) {
                llTextLabel.visibility = View.VISIBLE
                tvLabelText.text = liveCard.emblem2!!.text
                ImageUtils.setTextColorFromHex(tvLabelText, liveCard.emblem2!!.color, "#FFFFFF")
                try {
                    ImageUtils.setDrawableTint(
                        llTextLabel.background, Color.parseColor(liveCard.emblem2!!.bgColor)
                    )
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            } else {
                llTextLabel.visibility = View.GONE
            }

            //check is right section visible  or no?
            if (liveCard.canEdit == AppConstants.YesNo.YES.value || liveCard.emblem2 != null) {
                llRightAction.visibility = View.VISIBLE
            } else {
                llRightAction.visibility = View.GONE
            }

            //Check is right three dots visible or not?
            if (liveCard.canEdit == AppConstants.YesNo.YES.value || liveCard.canDelete == AppConstants.YesNo.YES.value || liveCard.canStartnew == AppConstants.YesNo.YES.value) {
                ivDots.visibility = View.VISIBLE
            } else {
                ivDots.visibility = View.GONE
            }
            ivDots.visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.ll_live_stream).visibility = View.GONE
        }
    }

    /**
     * Builds the tutor's available-coupons dialog with a fixed four-item list and stores it for
     * getAvailableCouponsDialog. The close button dismisses it through onDismissSheetClick, and
     * nothing here shows it.
     */
    fun showAvailableCoupons() {
        availableCouponsDialog = BottomSheetDialog(requireContext())
        val view = layoutInflater.inflate(R.layout.coupon_bottom_overview, null)
        availableCouponsDialog!!.setContentView(view)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_availableCoupons)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val couponList = ArrayList<CouponModel>()
        couponList.add(CouponModel("Rs 800 Off", "New Year Discount", "Valid till Jan 21, 2020", "NEW800", "REMOVE"))
        couponList.add(CouponModel("Rs 800 Off", "New Year Discount", "Valid till Jan 21, 2020", "NEW800", "REMOVE"))
        couponList.add(CouponModel("Rs 800 Off", "New Year Discount", "Valid till Jan 21, 2020", "NEW800", "REMOVE"))
        couponList.add(CouponModel("Rs 800 Off", "New Year Discount", "Valid till Jan 21, 2020", "NEW800", "REMOVE"))
        recyclerView?.adapter = CouponListAdapter(couponList)
        val btnClose = view.findViewById<Button>(R.id.button)
        btnClose.setOnClickListener { v -> onDismissSheetClick(this, v) }
    }

    /**
     * Copies copyText, which holds the course share URL from showOverview; nothing is copied or
     * toasted when it is empty.
     */
    fun copyCouponCode() {
        if (!TextUtils.isEmpty(copyText)) {
            Logger.copyToClipboard(requireContext(), copyText!!)
            showToast(getString(R.string.copied_to_clipboard))
        }
    }

    /**
     * Returns the course-status label used in analytics. For tutors it is set only for courses
     * they do not own (isOwn 0): reselling YES gives imported and anything else non-imported,
     * while own courses and missing metadata give null. For everyone else it is purchased when
     * isPurchased is YES and new otherwise; missing metadata counts as 0 and gives new.
     */
    private fun getCourseStatus() : String?{
        val overviewModel = overViewModel?.overViewCourseModel?.metadata
        var des: String? = null
        if(presenter.isTutor()){
            overviewModel?.let {
                if(it.isOwn() == 0){
                    des = if(it.isReselling() == YesNo.YES.value){
                        getString(R.string.imported)
                    } else{
                        getString(R.string.non_imported)
                    }
                }
            }
        }else{
            des = if((overviewModel?.isPurchased() ?: 0) == YesNo.YES.value)
                getString(R.string.purchased_caps)
            else
                getString(R.string.new_caps)
        }

        return des
    }

    /**
     * Shows a success dialog that cannot be cancelled and names the applied code. DialogListener's
     * callbacks are empty, so the dialog's own button handling is all that closes it. The
     * isShowing check guards the new instance before show.
     */
    fun showCouponAppliedDialog(couponCode: String?) {
        ConfirmDialog(
            requireContext(),
            1,
            R.drawable.ic_blue_circle_tick,
            getString(R.string.coupon_code_applied),
            "Your coupon \"$couponCode\" has been successfully applied.",
            getString(R.string.done_caps),
            DialogListener(),
            false,
            ""
        ).apply {
            setCancelable(false)
            if (!isShowing) {
                show()
            }
        }
    }

    /**
     * Empty callbacks for the applied-coupon dialog, which needs no follow-up action.
     */
    private class DialogListener : ConfirmDialog.DialogActionCallback {
        override fun performPositiveAction() {
        }

        override fun performNegativeAction() {}
    }

    /**
     * Order matters: views are bound, then dependencies are injected so the presenter exists, then
     * the presenter is attached to this view before setupUi and any later presenter call.
     * onCreateView runs this before returning the inflated view.
     */
    override fun initViews(view: View) {
        setUnbinder(ButterKnife.bind(this, view))
        getActivityComponent().inject(this)
        presenter.onAttach(this)
        setupUi(view)
        downloadTracker =
                ((activity?.application as ClassplusApplication).downloadTracker)
    }

    /**
     * Fills the student coupon summary from the course-coupons reply. It stores the coupon text
     * and redeem id, sets the action link, and shows the price rows from the first coupon. The
     * last price entry becomes the amount payable. It also gives the host the submit value, the
     * batch code and the tab state. A null model or null data skips all of that, but the
     * view-count logic below still runs.
     */
    override fun showCouponDetails(couponsModel: CourseCouponsModel?) {
        couponsModel?.let { model ->
            model.data?.let { data ->
                couponLoaded = true
                if(data.label?.text == null){
                    // Only the missing-text case hides the row here; a row already hidden stays
                    // hidden when text later returns.
                    view!!.findViewById<RelativeLayout>(R.id.llCouponAssigned).visibility = View.GONE
                }
                val label = data.label
                appliedCouponCode = label?.text
                batchCode = label?.redeemId
                if(label == null){
                    appliedCouponCode = null
                    batchCode = null
                }
                view!!.findViewById<TextView>(R.id.tvCouponCode).text = label?.text
                // The link text defaults to the apply string; onCouponActionClick compares this
                // exact text with the remove string to decide whether a tap removes the coupon or
                // opens the list.
                var btnText = label?.linkText ?: getString(R.string.apply_caps)
                ImageUtils.setTextColor(view?.findViewById<TextView>(R.id.tvCouponAction), label?.linkTextColor, "#009AE0")

                if(label?.secondaryText != null){
                    view!!.findViewById<TextView>(R.id.tvCouponText).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tvAnotherCoupon).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tvCouponText).text = label.secondaryText
                    ImageUtils.setTextColor(view?.findViewById<TextView>(R.id.tvCouponText), label.secondaryTextColor, "#009AE0")
                    view!!.findViewById<TextView>(R.id.tvAnotherCoupon).text = label.hyperLink
                    ImageUtils.setTextColor(
                        view?.findViewById<TextView>(R.id.tvAnotherCoupon), label.hyperLinkColor, "#009AE0"
                    )
                }else {
                    view!!.findViewById<TextView>(R.id.tvCouponText).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.tvAnotherCoupon).visibility = View.GONE
                }
                view!!.findViewById<TextView>(R.id.tvCouponAction).text = btnText
                view!!.findViewById<Button>(R.id.btn_bottom).text = data.label?.submitButton?.text
                data.couponsList?.getOrNull(0)?.priceDetails?.let { priceDetailsList ->
                    view!!.findViewById<LinearLayout>(R.id.llStudentPriceDetails).visibility = View.VISIBLE
                    view!!.findViewById<LinearLayout>(R.id.llTutorPriceDetails).visibility = View.GONE
                    // the last entry is the amount payable, the others are listed above it
                    val tblPriceDetailItemsList = ArrayList<CouponPriceDetail>()
                    // Example: entries [price, discount, total] give the adapter the first two,
                    // and total fills the amount-payable line.
                    for (i in 0 until priceDetailsList.size.minus(1)) {
                        tblPriceDetailItemsList.add(priceDetailsList[i])
                    }
                    val amountPayable = priceDetailsList[priceDetailsList.size.minus(1)]
                    view!!.findViewById<TextView>(R.id.tvStudentAmountPayable).text = amountPayable.label
                    view!!.findViewById<TextView>(R.id.tvStudentAmountPayableAmount).text = amountPayable.value
                    priceDetailsAdapter?.updateList(tblPriceDetailItemsList)
                }

                view!!.findViewById<TextView>(R.id.tvCouponAction).setOnClickListener {
                    onCouponActionClick(btnText, this, label, it)
                }

                // The submit button's value, or 0 when it is null, goes to the host, and its text
                // replaces the button label set a few lines above.
                label?.submitButton?.let { submitButton ->
                    listener!!.onCourseSelected(submitButton.value ?: 0L)
                    view!!.findViewById<Button>(R.id.btn_bottom).text = submitButton.text
                }
                // Status 1 needs both values. Example: text SAVE10 and a redeem id give 1. A
                // missing label gives 0 and blanks both, so the host receives empty strings rather
                // than nulls.
                couponStatus =
                    if (batchCode != null && appliedCouponCode != null) 1
                    else{
                        batchCode = ""
                        appliedCouponCode = ""
                        0
                    }
                listener!!.onCallRequested(batchCode)
                listener!!.onTabSelected(couponStatus, appliedCouponCode)
            }
        }

        // This runs whether or not coupon data arrived. couponLoaded is true only if the
        // data block above was entered in this call or an earlier one.
        if(presenter.isStudent()){
            listener?.onActionTriggered("viewed_one_course", couponLoaded)
            // counts how often this course has been viewed
            var cnt = dataManager.getCourseViewCount(courseId) + 1
            // The stored count is raised by one and read back. Example: a stored 2 becomes 3,
            // which reaches the threshold, so this third view also sends the repeated-view event.
            dataManager.setCourseViewCount(courseId, cnt)
            cnt = dataManager.getCourseViewCount(courseId)
            if(cnt >= 3 ){
                listener?.onActionTriggered("viewed_course_repeatedly", couponLoaded)
            }
        }
    }

    /**
     * An empty URL only shows a not-yet-generated toast. With storage permission,
     * DownloadPaymentReceiptService starts with the URL inside a nested bundle. Without it,
     * request 69 asks for permission, and a grant clicks the receipt row again.
     */
    fun downloadReceipt(url: String?) {
        if (TextUtils.isEmpty(url)) {
            showToast(R.string.receipt_not_generated_yet)
            return
        }
        if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            val bundle = Bundle()
            bundle.putString("param_download_url", url)
            requireContext().run {
                startService(Intent(this, DownloadPaymentReceiptService::class.java).putExtra("param_bundle", bundle))
            }
            showToast(R.string.receipt_being_downloaded_check_notification)
        } else {
            requestPermissions(69, *presenter.getPermissionRequests("android.permission.WRITE_EXTERNAL_STORAGE"))
        }
    }

    /**
     * Only the chapter-detail flag reaches the host; the selected content itself is not forwarded.
     */
    override fun onContentSelected(contentBaseModel: ContentBaseModel, isOpenChapterDetail: Boolean) {
        listener?.onLoadingChanged(isOpenChapterDetail)
    }

    /**
     * courseName is left out of the map when null, while courseId is always included.
     */
    private fun sendAnalyticsEvent(eventName: String?, courseId: Int, courseName: String?) {
        val params = java.util.HashMap<String, Any>().also {
            it["courseId"] = courseId
            if (courseName != null) it["courseName"] = courseName
        }
        analyticsHelper.trackEvent(eventName, params)
    }

    /**
     * Shows guest prices from priceDetailsForGuest when showOverview finds the sign-up flag set.
     * The last entry of the first coupon's price list becomes the amount payable and is removed
     * before the rest go to the adapter. A submit button also sets the bottom text, shows the
     * price section and hides the promo-code row.
     */
    fun showGuestPriceDetails() {
        overViewModel?.overViewCourseModel?.priceDetailsForGuest?.let { priceDetailsForGuest ->
            priceDetailsForGuest.couponsList?.get(0)?.priceDetails?.let { priceDetailsList ->
                view!!.findViewById<LinearLayout>(R.id.llStudentPriceDetails).visibility = View.VISIBLE
                val amountPayable = priceDetailsList[priceDetailsList.size.minus(1)]
                view!!.findViewById<TextView>(R.id.tvStudentAmountPayable).text = amountPayable.label
                view!!.findViewById<TextView>(R.id.tvStudentAmountPayableAmount).text = amountPayable.value
                priceDetailsList.removeAt(priceDetailsList.lastIndex)
                priceDetailsAdapter?.updateList(priceDetailsList)
            }
            priceDetailsForGuest.label?.submitButton?.let {
                view!!.findViewById<Button>(R.id.btn_bottom).text = it.text
                view!!.findViewById<LinearLayout>(R.id.ll_price_details).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_promo_code).visibility = View.GONE
            }
        }
    }

    /**
     * Stops both the base progress indicator and the pull-to-refresh spinner.
     */
    override fun hideLoading() {
        hideProgress()
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
    }

    /**
     * Runs once from onViewReady. A course tap opens its detail screen with the name and id, and a
     * footer action goes to the presenter only when the action string is present. Nested scrolling
     * is off so the list scrolls with the page. showOverview supplies the items.
     */
    private fun setupFooterRecyclerView() {
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val footerListener = object : CourseFooterAdapter.Listener {
            override fun onCourseClick(course: CourseBaseModel) {
                startActivity(Intent(context, OnlineBatchDetailActivity::class.java).apply {
                    putExtra("PARAM_COURSE_NAME", course.name)
                    putExtra("PARAM_COURSE_ID", course.id)
                })
            }

            override fun onCourseAction(id: Int, action: String?) {
                action?.let { presenter.handleCourseAction(id, it) }
            }
        }
        footerAdapter = CourseFooterAdapter(ArrayList(), footerListener)
        view!!.findViewById<RecyclerView>(R.id.rv_footer).apply {
            this.layoutManager = layoutManager
            this.adapter = footerAdapter
            this.isNestedScrollingEnabled = false
        }
    }

    /**
     * Tutor coupon tap: applies the coupon by code together with the current batchCode; coupons
     * without a code are ignored.
     */
    override fun onCouponSelected(couponsModel: CouponsModel) {
        couponsModel.coupon?.code?.let {
            presenter.applyCoupon(it, courseId, batchCode)
        }
    }

    fun getAvailableCouponsDialog() = availableCouponsDialog

    /**
     * Renders a loaded course. It switches to the data state and caches the model, then fills each
     * section in order. Several later sections override earlier visibility, so the order of blocks
     * matters. hasAccess (the showSignUp value, or -1 when missing) is passed to most click
     * handlers as the sign-up requirement. The price, payment and bottom-button blocks differ for
     * tutors and students.
     */
    @SuppressLint("SetTextI18n")
    override fun showOverview(models: GetOverviewModel.OverViewModel?, savedSelectedState: GetOverviewModel.States) {
        view?.findViewById<LinearLayout>(R.id.ll_data_present)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.ll_no_connection)?.visibility = View.GONE
        overViewModel = models
        view?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
            ?.stopShimmer()
        view?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)?.visibility = View.GONE

        // The host hears about the model only when metadata exists. The analytics block is wrapped
        // so that an exception in it is logged and the rest of the rendering continues.
        models?.overViewCourseModel?.metadata?.let {

            listener?.onOverviewLoaded(it,models)
            view?.findViewById<ImageView>(R.id.iv_featured_course)?.visibility =
                if (it.isFeatured == AppConstants.YesNo.YES.value) {
                    VISIBLE
                } else {
                    GONE
                }

            try {
                val eventAttribs = HashMap<String, Any?>()
                eventAttribs["ACTION"] = "Particular Course Clicked"
                eventAttribs["courseId"] = it.id
                models.overViewCourseModel?.details?.name?.let { courseName ->
                    eventAttribs["courseName"] = courseName
                }
                eventAttribs["hasCoupon"] = it.hasCoupon
                eventAttribs["hasViewed"] = it.hasViewed
                it.price?.let { price ->
                    eventAttribs["coursePrice"] =
                        price.toFloat()
                }
                models.overViewCourseModel?.priceDetails?.let { priceDetails ->
                    eventAttribs["finalAmount"] =
                        if (presenter.isStudent()) {
                            // The amount is divided by 100 before logging; for example 49900
                            // becomes 499.0. Both role branches compute the same value.
                            priceDetails.totalPayableAmount.div(100F).toString()
                        } else {
                            priceDetails.totalPayableAmount.div(100F).toString()
                        }
                }
                if (clickSource.isValidString()) {
                    eventAttribs["clickSource"] =
                        clickSource.toString()
                }
                eventAttribs.let { prop -> Analytics.trackEvent(requireContext(), prop) }
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }


        if (presenter.isStudent()) {
            sendAnalyticsEvent(
                "Course Overview Click",
                courseId,
                models?.overViewCourseModel?.details?.name.toString()
            )
        }

        // showSignUp, or -1 when metadata is missing; FlagUtils, CommonUtils.isTrue and orFalse
        // read it differently in the handlers it reaches.
        val hasAccess = models?.overViewCourseModel?.metadata?.showSignUp ?: -1

        val goLiveCard = models?.overViewCourseModel?.goLiveCard
        // The go-live card is handled first because its visibility decides whether the classic
        // live card is bound next.
        showGoLiveCard(goLiveCard)

        if (view?.findViewById<View>(R.id.ll_live_stream_new)?.visibility != VISIBLE)
            bindLiveStream(models?.overViewCourseModel?.liveCard)

        showLiveCard(models?.overViewCourseModel?.zoomLiveCard)


        isPurchased = models?.overViewCourseModel?.metadata?.isPurchased == AppConstants.YesNo.YES.value

        models?.overViewCourseModel?.upcomingLiveClasses?.let {
            view?.findViewById<TextView>(R.id.tv_upcoming_label)?.text = it.text
            view?.findViewById<TextView>(R.id.upcoming_sub_heading)?.text = it.subText

            // The section shows when the list is not empty. The view-more link needs more than one
            // item and view-all enabled; for example, two items with view-all YES show it.
            it.upcomingLiveClasses?.let { contents ->
                view?.findViewById<LinearLayout>(R.id.ll_upcoming_new)?.visibility =
                    contents.isNotEmpty().toVisibility()
                // The link opens showUpcomingLiveSheet, which loads the complete paged list from
                // the presenter.
                view?.findViewById<TextView>(R.id.tv_view_more_upcoming)?.visibility =
                    (contents.size > 1 && it.isViewAllEnabled == AppConstants.YesNo.YES.value).toVisibility()
                contentAdapter?.updateItems(true, isPurchased, contents)
            }
        }

        val coownerMeta = models?.overViewCourseModel?.coownerMeta
        if (coownerMeta != null) {
            view?.findViewById<TextView>(R.id.tv_faculties_label)?.text = models?.overViewCourseModel?.coownerMeta?.header
            view?.findViewById<ImageView>(R.id.iv_faculties_new_badge)?.visibility = (models?.overViewCourseModel?.coownerMeta?.isNew == true).toVisibility()
        }

        // A null co-owner list hides both faculty rows, and this method does not show them again
        // later; a present list replaces the adapter's contents.
        val coownerList = models?.overViewCourseModel?.coownerList
        if (coownerList != null) {
            facultyAdapter?.clearItems()
            facultyAdapter?.addItems(requireContext(), coownerList)
        } else {
            view?.findViewById<LinearLayout>(R.id.ll_faculties_rv)?.visibility = GONE
            view?.findViewById<LinearLayout>(R.id.ll_faculties_label)?.visibility = GONE
        }


        val likes = models?.overViewCourseModel?.likes

        // Likes show only with an icon and a count that is neither empty nor "0"; a null count
        // leaves both views as they were.
        if (DateUtils.isTextNotEmpty(likes?.icon)) {
            likes?.value?.let { value ->
                if (value.isNotEmpty() && value != "0") {
                    view?.findViewById<ImageView>(R.id.iv_likes_icon)?.visibility = VISIBLE
                    view?.findViewById<TextView>(R.id.tv_likes_value)?.visibility = VISIBLE
                    ImageUtils.loadImage(view?.findViewById(R.id.iv_likes_icon),
                        likes.icon, ContextCompat.getDrawable(requireContext(), R.drawable.ic_like_placeholder))
                    view?.findViewById<TextView>(R.id.tv_likes_value)?.text = value
                } else {
                    view?.findViewById<ImageView>(R.id.iv_likes_icon)?.visibility = GONE
                    view?.findViewById<TextView>(R.id.tv_likes_value)?.visibility = GONE
                }
            }


        } else {
            view?.findViewById<ImageView>(R.id.iv_likes_icon)?.visibility = GONE
            view?.findViewById<TextView>(R.id.tv_likes_value)?.visibility = GONE
        }


        /*label*/
        val label = models?.overViewCourseModel?.label
        // A missing label hides both label views; a label with empty text hides only the text.
        if (label == null) {
            view?.findViewById<LinearLayout>(R.id.llLabel)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_label_data)?.visibility = View.GONE
        }
        models?.overViewCourseModel?.label?.let { labelModel ->
            if (DateUtils.isTextNotEmpty(labelModel.text)) {
                view?.findViewById<TextView>(R.id.tv_label_data)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.tv_label_data)?.text = labelModel.text
                if (labelModel.txtColor.isNotEmpty()) {
                    view?.findViewById<TextView>(R.id.tv_label_data)?.setTextColor(Color.parseColor(labelModel.txtColor))
                }
                if (labelModel.bgColor.isNotEmpty()) {
                    view?.findViewById<TextView>(R.id.tv_label_data)?.setBackgroundColor(Color.parseColor(labelModel.bgColor))
                }
            } else {
                view?.findViewById<TextView>(R.id.tv_label_data)?.visibility = View.GONE
            }

        }

        /*sampling label*/
        val samplingLabel = models?.overViewCourseModel?.samplingLabel
        if (samplingLabel != null && samplingLabel.text.isNotEmpty()) {
            view?.findViewById<LinearLayout>(R.id.ll_sampling_info)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_sampling_label)?.text = samplingLabel.text
            if (samplingLabel.txtColor.isNotEmpty()) {
                view?.findViewById<TextView>(R.id.tv_sampling_label)
                    ?.setTextColor(Color.parseColor(samplingLabel.txtColor))
            }
        } else {
            view?.findViewById<LinearLayout>(R.id.ll_sampling_info)?.visibility = View.GONE
        }
        /*import info*/
        models?.overViewCourseModel?.importInfo?.let {
            if (it.text.isNotEmpty()) {
                view?.findViewById<LinearLayout>(R.id.ll_import_info)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.tv_import_info)?.text = it.text
            } else {
                view?.findViewById<LinearLayout>(R.id.ll_import_info)?.visibility = View.GONE
            }
        }
        /*categories*/
        models?.overViewCourseModel?.categories?.let { categories ->
            val categoryStringBuilder = StringBuilder()
            // Each name is followed by a space. Example: a category Maths with subcategory Algebra
            // gives "Maths Algebra ".
            for (category in categories) {
                categoryStringBuilder.append("${category.name} ")
                category.subCat?.let { subCats ->
                    for (subCat in subCats)
                        categoryStringBuilder.append("${subCat.name} ")
                }
            }
            if (categoryStringBuilder.isNotEmpty()) {
                view?.findViewById<TextView>(R.id.tv_cat_sub)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.tv_cat_sub)?.text = categoryStringBuilder
            } else {
                view?.findViewById<TextView>(R.id.tv_cat_sub)?.visibility = View.GONE
            }
        }
        /*course footer info*/
        models?.overViewCourseModel?.cardData.let {
            // The footer list is copied into a new ArrayList before setItems; an empty or missing
            // list hides the footer.
            if (it == null) {
                view?.findViewById<RecyclerView>(R.id.rv_footer)?.visibility = View.GONE
            } else {
                models?.overViewCourseModel?.cardData?.let { list ->
                    if (list.size > 0) {
                        val cardList: ArrayList<CourseFooterModel> = ArrayList()
                        for (item in list) {
                            cardList.add(item)
                        }
                        footerAdapter?.setItems(cardList)
                        view?.findViewById<RecyclerView>(R.id.rv_footer)?.visibility = View.VISIBLE
                    } else {
                        view?.findViewById<RecyclerView>(R.id.rv_footer)?.visibility = View.GONE
                    }
                }
            }
        }

        // First visibility pass for state selection. The shipment block below can override it with
        // delivery-and-student, and a student's saved address hides it again.
        models?.overViewCourseModel?.let {
            view?.findViewById<LinearLayout>(R.id.ll_state_selection)?.visibility =
                (!it.states.isNullOrEmpty()).toVisibility()
        }
        selectedState = savedSelectedState

        // The state label is set only for a named state; with physical delivery the shipment block
        // replaces it with the select-address text.
        if(!TextUtils.isEmpty(savedSelectedState.name)){
            view?.findViewById<TextView>(R.id.tv_state_selected)?.text = "Purchasing in ${selectedState?.name}"
        }

        models?.overViewCourseModel?.physicalShipment?.let { shipment ->

            view?.findViewById<View>(R.id.cl_offline_delivery)?.visibility =
                shipment.isPhysicalDeliveryEnabled.orFalse().toVisibility()


            // Icon, title, tentative days and the address prompt are filled only when delivery is
            // enabled; the tentative-days line hides when isValidString rejects it.
            if (shipment.isPhysicalDeliveryEnabled.orFalse()) {

                view?.findViewById<AppCompatImageView>(R.id.iv_offline_icon)?.visibility =
                    shipment.icon.isValidString().toVisibility()

                if (shipment.icon.isValidString()) {
                    ImageUtils.loadImage(
                        view?.findViewById(R.id.iv_offline_icon),
                        shipment.icon,
                        ContextCompat.getDrawable(requireContext(), R.drawable.course_placeholder)
                    )
                }
                view?.findViewById<TextView>(R.id.tv_title_offline)?.text = shipment.text
                view?.findViewById<TextView>(R.id.tv_tentative_days)?.text =
                    getString(R.string.tentative_delivery) + " " + shipment.tentativeDeliveryDays

                view?.findViewById<TextView>(R.id.tv_state_selected)
                    ?.text = getString(R.string.select_address)

                view?.findViewById<TextView>(R.id.tv_tentative_days)?.visibility =
                    shipment.tentativeDeliveryDays.isValidString().toVisibility()

            }

            view?.findViewById<LinearLayout>(R.id.ll_state_selection)?.visibility =
                (shipment.isPhysicalDeliveryEnabled.orFalse() && presenter.isStudent()).toVisibility()
        }


        // Cleared on each render so an address from an earlier load cannot carry over; the
        // shipment card stays hidden unless a student has a saved address.
        addressId = null
        view?.findViewById<View>(R.id.cl_shipment_delivery)?.visibility = GONE

        models?.overViewCourseModel?.userShipmentAddress?.let { address ->

            if (presenter.isStudent()) {

                view?.findViewById<View>(R.id.cl_shipment_delivery)?.visibility =
                    VISIBLE

                view?.findViewById<LinearLayout>(R.id.ll_state_selection)?.visibility =
                    GONE

                view?.findViewById<TextView>(R.id.tv_delivery_phone_number)?.text =
                    address.phoneNumber
                view?.findViewById<TextView>(R.id.tv_shipment_address)?.text =
                    address.address

                addressId = address.deliveryAddressId

                // Once the course is purchased, the saved address can no longer be changed from
                // here.
                view?.findViewById<TextView>(R.id.tv_change_delivery)?.visibility =
                    (!isPurchased).toVisibility()

            }

        }

        // The view-on-web row is only ever shown here, never hidden again.
        if (models?.overViewCourseModel?.details?.isAvailableOnWeb == 1)
            view?.findViewById<LinearLayout>(R.id.ll_view_on_web)?.visibility = View.VISIBLE


        ImageUtils.loadImageRes(
            view?.findViewById(R.id.iv_course_cover),
            models?.overViewCourseModel?.details?.thumbnail,
            R.drawable.course_placeholder
        )

        val thumbnail = models?.overViewCourseModel?.details?.thumbnail

        // A real thumbnail removes the cover's foreground; without one, the course name is written
        // on the cover.
        if (!TextUtils.isEmpty(thumbnail)) {
            view?.findViewById<FrameLayout>(R.id.layout_iv_cover)?.foreground = null
        } else {
            view?.findViewById<TextView>(R.id.tv_cover_course_name)?.text =
                models?.overViewCourseModel?.details?.name
        }

        view?.findViewById<TextView>(R.id.tv_course_name)?.text =
            models?.overViewCourseModel?.details?.name


        listener?.onCallRequested(models?.overViewCourseModel?.details?.name)

        // An empty share URL hides both share controls; a present one is stored in copyText, and
        // both controls call onShareClick.
        if (TextUtils.isEmpty(models?.overViewCourseModel?.details?.shareUrl)) {
            view?.findViewById<LinearLayout>(R.id.ll_share_btn)?.visibility = View.GONE
            view?.findViewById<ImageView>(R.id.ll_share_course)?.visibility = View.GONE

        } else {
            copyText = models?.overViewCourseModel?.details?.shareUrl
            view?.findViewById<LinearLayout>(R.id.ll_share_btn)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.ll_share_btn)?.setOnClickListener {
                onShareClick(models, this, it)
            }

            // This link calls onHelpClick, which shows the shared bottomSheetDialog.
            view?.findViewById<TextView>(R.id.tv_emblem_viewAllCoupons)?.setOnClickListener {

                onHelpClick(this, it)
            }

            view?.findViewById<ImageView>(R.id.ll_share_course)?.setOnClickListener {
                onShareClick(models, this, it)
            }
        }

        if (TextUtils.isEmpty(models?.overViewCourseModel?.details?.shareStatus)) {
            view?.findViewById<TextView>(R.id.tv_share_status)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.tv_share_status)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_share_status)?.text =
                models?.overViewCourseModel?.details?.shareStatus
        }

        // Without an expiry date the row shows the duration. With one, the date is converted from
        // the GMT pattern into the day-month-year pattern.
        if (TextUtils.isEmpty(models?.overViewCourseModel?.details?.courseExpiresAt)) {
            view?.findViewById<TextView>(R.id.tv_timings_label)?.text =
                getString(R.string.duration)
            view?.findViewById<TextView>(R.id.tv_timings)?.text =
                models?.overViewCourseModel?.details?.duration
        } else {
            view?.findViewById<TextView>(R.id.tv_timings_label)?.text =
                getString(R.string.expires_at)
            view?.findViewById<TextView>(R.id.tv_timings)?.text =
                DateUtils.convertDateFormat(
                    models?.overViewCourseModel?.details?.courseExpiresAt,
                    getString(R.string.date_format_Z_gmt),
                    getString(R.string.date_format_date_month_year)
                )
        }

        // The text is set before the lengths are read, so the trimmed and original lengths
        // describe this description.
        view?.findViewById<ExpandableTextView>(R.id.tv_course_desc)?.text =
            models?.overViewCourseModel?.details?.description

        if (TextUtils.isEmpty(models?.overViewCourseModel?.details?.description)) {
            view?.findViewById<ExpandableTextView>(R.id.tv_course_desc)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_read_more)?.visibility = View.GONE
        } else {
            view?.findViewById<ExpandableTextView>(R.id.tv_course_desc)?.visibility = View.VISIBLE
            val trimmedDescription: Int =
                view?.findViewById<ExpandableTextView>(R.id.tv_course_desc)?.getTrimLength() ?: 0
            val fullDescription: Int =
                view?.findViewById<ExpandableTextView>(R.id.tv_course_desc)?.getOriginalLength()
                    ?: 0
            // Read-more appears only when trimming shortened the text; its label follows
            // isTrimmed.
            if (trimmedDescription < fullDescription) {
                view?.findViewById<TextView>(R.id.tv_read_more)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<TextView>(R.id.tv_read_more)?.visibility = View.GONE
            }
            if (view?.findViewById<ExpandableTextView>(R.id.tv_course_desc)?.isTrimmed() == true) {
                view?.findViewById<TextView>(R.id.tv_read_more)?.text =
                    getString(R.string.read_more)
            } else {
                view?.findViewById<TextView>(R.id.tv_read_more)?.text =
                    getString(R.string.read_less)
            }

            view?.findViewById<TextView>(R.id.tv_read_more)
                ?.setOnClickListener {
                    onReadMoreClick(hasAccess, this, it)
                }
        }

        // Both the resources row and the view-content button end in onAllContentClick, which sends
        // sign-up-required users to login.
        view?.findViewById<LinearLayout>(R.id.ll_resources)
            ?.setOnClickListener {
                onEnrollNowClick(hasAccess, this, it)
            }

        if (hasAccess.orFalse()) {
            view?.findViewById<TextView>(R.id.viewContentText)?.text =
                getString(R.string.sign_up_to_see_course_contents)
            view?.findViewById<ImageView>(R.id.viewContentArrow)?.visibility =
                View.GONE
        }
        view?.findViewById<LinearLayout>(R.id.btn_view_content)
            ?.setOnClickListener {
                onAllContentClick(hasAccess, this, models, it)
            }

        // All counts zero or all counts positive: show every resource block, otherwise hide the empty ones
        if (models?.overViewCourseModel?.resources?.videos != null && models.overViewCourseModel?.resources?.files != null && models.overViewCourseModel?.resources?.tests != null) {
            // Example of the mixed case: 3 videos, 0 files and 2 tests hide only the files block.
            if ((models.overViewCourseModel?.resources?.videos!! == 0 && models.overViewCourseModel?.resources?.files!! == 0 && models.overViewCourseModel?.resources?.tests!! == 0)
                || (models.overViewCourseModel?.resources?.videos!! > 0 && models.overViewCourseModel?.resources?.files!! > 0 && models.overViewCourseModel?.resources?.tests!! > 0)
            ) {
                view?.findViewById<RelativeLayout>(R.id.video_layout)?.visibility = View.VISIBLE
                view?.findViewById<RelativeLayout>(R.id.file_layout)?.visibility = View.VISIBLE
                view?.findViewById<RelativeLayout>(R.id.test_layout)?.visibility = View.VISIBLE
            } else {
                if (models.overViewCourseModel?.resources != null && models.overViewCourseModel?.resources?.videos == 0) {
                    view?.findViewById<RelativeLayout>(R.id.video_layout)?.visibility = View.GONE
                }
                if (models.overViewCourseModel?.resources != null && models.overViewCourseModel?.resources?.files == 0) {
                    view?.findViewById<RelativeLayout>(R.id.file_layout)?.visibility = View.GONE
                }
                if (models.overViewCourseModel?.resources != null && models.overViewCourseModel?.resources?.tests == 0) {
                    view?.findViewById<RelativeLayout>(R.id.test_layout)?.visibility = View.GONE
                }
            }
        }
        // Each count is shown above its label; a null count is formatted as the text null by
        // String.format.
        view?.findViewById<TextView>(R.id.tv_num_videos).let {
            it?.text = String.format(
                "%d\nVideos",
                models?.overViewCourseModel?.resources?.videos
            )
        }
        view?.findViewById<TextView>(R.id.tv_num_files).let {
            it?.text = String.format("%d\nFiles", models?.overViewCourseModel?.resources?.files)
        }
        view?.findViewById<TextView>(R.id.tv_num_tests).let {
            it?.text = String.format("%d\nTests", models?.overViewCourseModel?.resources?.tests)
        }

        /*sampling view & video restriction*/

        val restriction = models?.overViewCourseModel?.videoRestrictionModel
        val sampling = models?.overViewCourseModel?.samplingData

        // && binds tighter than ||, so this reads (web or restricted video and restriction texts
        // present) or (sampling enabled and hint shown and hint text present).
        val shouldShow = (restriction?.isWebVideoAllowed.orFalse()
                || restriction?.isVideoRestricted.orFalse())
                && restriction?.restrictionTexts.isNullOrEmpty().not()
                || sampling?.isEnabled.orFalse()
                && sampling?.showHint.orFalse()
                && sampling?.hintText.isNullOrEmpty().not()

        view?.findViewById<TextView>(R.id.iv_video_restriction)?.visibility = shouldShow.toVisibility()

        view?.findViewById<TextView>(R.id.iv_video_restriction)
            ?.setOnClickListener {
                onRestrictionClick(shouldShow, sampling, this, restriction, it)
            }

        /*video disclaimer*/

        val videoDisclaimer = models?.overViewCourseModel?.videoDisclaimerModel

        // The disclaimer row is for students only, and its click handler receives the same flag,
        // so it returns at once when the row would be hidden.
        val disclaimerVisible = videoDisclaimer != null && presenter.isStudent()

        view?.findViewById<LinearLayout>(R.id.ll_student_video_restriction)?.visibility =
            disclaimerVisible.toVisibility()

        view?.findViewById<LinearLayout>(R.id.ll_student_video_restriction)?.setOnClickListener {
            onRestrictionInfoClicked(disclaimerVisible, videoDisclaimer, it)
        }


        // A missing creator hides both faculty rows; otherwise the name, institute and tappable
        // phone number are filled.
        if (models?.overViewCourseModel?.createdBy == null) {
            view?.findViewById<LinearLayout>(R.id.ll_faculty_label)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.ll_faculty)?.visibility = View.GONE
        } else {
            view?.findViewById<LinearLayout>(R.id.ll_faculty_label)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.ll_faculty)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_faculty_name)?.text =
                models?.overViewCourseModel?.createdBy?.name
            view?.findViewById<TextView>(R.id.tv_coaching_name)?.text =
                models?.overViewCourseModel?.createdBy?.institute
            view?.findViewById<TextView>(R.id.tv_faculty_mobile)?.text =
                models?.overViewCourseModel?.createdBy?.phoneNumber
            view?.findViewById<TextView>(R.id.tv_faculty_mobile)?.setOnClickListener {
                onResellerCallClicked(models, it)
            }

            // The permissions link needs at least one shared permission; its text follows
            // canEditPermissions.
            if (models?.overViewCourseModel?.createdBy?.sharedPermissions != null) {
                if (models?.overViewCourseModel?.createdBy?.sharedPermissions!!.size >= 1) {
                    view?.findViewById<TextView>(R.id.tv_view_permissions)?.visibility = View.VISIBLE
                    models.overViewCourseModel?.metadata?.let {
                        if (it.canEditPermissions == 1) {
                            view?.findViewById<TextView>(R.id.tv_view_permissions)?.text =
                                getString(R.string.edit_permissions)
                        } else {
                            view?.findViewById<TextView>(R.id.tv_view_permissions)?.text =
                                getString(R.string.view_permissions)
                        }
                    }
                    view?.findViewById<TextView>(R.id.tv_view_permissions)?.setOnClickListener {
                        onViewPermissionsClicked(models, it)
                    }
                } else {
                    view?.findViewById<TextView>(R.id.tv_view_permissions)?.visibility = View.GONE
                }
            } else {
                view?.findViewById<TextView>(R.id.tv_view_permissions)?.visibility = View.GONE
            }
        }
        // With isPreview NO, the regular price layout is used. In preview, a model with both
        // resalePricing and isPriceDetails gets the reseller layout, and any other model gets the
        // regular one again. Without priceDetails, both layouts are hidden.
        if (models?.overViewCourseModel?.priceDetails != null) {
            if (models.overViewCourseModel?.priceDetails?.isPreview == AppConstants.YesNo.NO.value) {

                view?.findViewById<LinearLayout>(R.id.ll_un_purchased)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.ll_price_preview)?.visibility = View.GONE

                models.overViewCourseModel?.priceDetails?.coursePrice.also { coursePrice ->
                    models.overViewCourseModel?.priceDetails?.discount.also { courseDiscount ->
                        models.overViewCourseModel?.priceDetails?.handlingCharges.also { internetHandlingCharges ->

                            view?.findViewById<TextView>(R.id.tv_price)?.text =
                                String.format("%s%.2f", getString(R.string.rupee_symbol), coursePrice)
                            // A discount above zero is shown with a minus sign; zero or null hides
                            // the discount row.
                            if (courseDiscount != null && courseDiscount > 0)
                                view?.findViewById<TextView>(R.id.tv_discount)?.text = String.format(
                                    "-%s%.2f",
                                    getString(R.string.rupee_symbol),
                                    courseDiscount
                                )
                            else view?.findViewById<LinearLayout>(R.id.ll_course_discount)?.visibility =
                                View.GONE

                            if (internetHandlingCharges != null && internetHandlingCharges > 0f) view?.findViewById<LinearLayout>(
                                R.id.ll_internet_handling_charges
                            )?.visibility = View.VISIBLE
                            else view?.findViewById<LinearLayout>(R.id.ll_internet_handling_charges)?.visibility =
                                View.GONE
                            view?.findViewById<TextView>(R.id.tv_internet_handling_charges)?.text =
                                String.format(
                                    "%s%.2f",
                                    getString(R.string.rupee_symbol),
                                    internetHandlingCharges
                                )

                            // Students see totalPayableAmount divided by 100; for example 129900
                            // shows 1299.00. Others see totalAmount, where -1 hides the whole
                            // price-details block.
                            if (presenter.isStudent()) models.overViewCourseModel?.priceDetails?.totalPayableAmount?.let { totalAmount ->
                                view?.findViewById<TextView>(R.id.tv_final_price)?.text =
                                    String.format(
                                        "%s%.2f",
                                        getString(R.string.rupee_symbol),
                                        totalAmount.div(
                                            100F
                                        )
                                    )
                            }
                            else models.overViewCourseModel?.priceDetails?.totalAmount?.let { totalAmount ->
                                if (totalAmount == -1L)
                                    view?.findViewById<LinearLayout>(R.id.ll_price_details)?.visibility =
                                        View.GONE
                                else
                                    view?.findViewById<TextView>(R.id.tv_final_price)?.text =
                                        String.format(
                                            "%s%.2f",
                                            getString(R.string.rupee_symbol),
                                            totalAmount.div(
                                                100F
                                            )
                                        )
                            }

                        }
                    }
                }

                if (TextUtils.isEmpty(models.overViewCourseModel?.details?.tncUrl)) {
                    view?.findViewById<TextView>(R.id.tv_t_c)?.visibility = View.GONE

                } else {

                    view?.findViewById<TextView>(R.id.tv_t_c)?.visibility = View.VISIBLE

                    try {
                        // getText keeps the string's Annotation spans. Each annotation keyed click
                        // becomes a clickable span over the same range, and LinkMovementMethod is
                        // needed for those spans to receive taps. The cast to SpannedString throws
                        // when the resource has no styling, and the catch then logs it and leaves
                        // the T&C text unset.
                        val text = getText(R.string.video_store_t_c) as SpannedString
                        val s = SpannableStringBuilder(text)
                        val annotations = text.getSpans(0, text.length, Annotation::class.java)

                        if (!annotations.isNullOrEmpty()){
                            for (annotation in annotations) {
                                if (annotation.key == "click") {

                                    val clickableSpan = object : ClickableSpan() {

                                        override fun onClick(widget: View) {

                                            if (presenter.isTutor()) {
                                                AppConstants.trackTutorEvent(
                                                    requireContext(),
                                                    "T&C click store"
                                                )
                                            } else
                                                AppConstants.trackStudentEvent(
                                                    requireContext(),
                                                    "T&C click store"
                                                )

                                            val analyticsEventProperties =
                                                HashMap<String, Any?>()
                                            analyticsEventProperties["courseId"] =
                                                courseId
                                            analyticsEventProperties["courseName"] =
                                                models.overViewCourseModel?.details?.name.toString()
                                            getCourseStatus()?.apply {
                                                analyticsEventProperties["courseStatus"] =
                                                    this

                                            }
                                            Analytics.trackTncClick(
                                                requireActivity(),
                                                analyticsEventProperties
                                            )

                                            Logger.openUrl(requireContext(), models.overViewCourseModel?.details?.tncUrl)
                                        }



                                        // Underlines the link and uses the link color; the
                                        // transparent highlight set below removes the tap flash.
                                        override fun updateDrawState(ds: TextPaint) {
                                            super.updateDrawState(ds)
                                            ds.isUnderlineText = true
                                            ds.color = ContextCompat.getColor(requireContext(), R.color.link)
                                        }
                                    }
                                    s.setSpan(clickableSpan, text.getSpanStart(annotation),
                                        text.getSpanEnd(annotation),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                            }
                        }

                        view?.findViewById<TextView>(R.id.tv_t_c)?.text = s
                        view?.findViewById<TextView>(R.id.tv_t_c)?.movementMethod = LinkMovementMethod.getInstance()
                        view?.findViewById<TextView>(R.id.tv_t_c)?.highlightColor = Color.TRANSPARENT


                    } catch (e: java.lang.Exception) {
                        Logger.logException(e)
                    }
                }

                // A price breakup takes precedence over resale pricing. Each builds its sheet into
                // bottomSheetDialog without showing it, and the pricing link shows it through
                // onHelpClick.
                if (models.overViewCourseModel?.priceDetails?.priceBreakup != null) {
                    view?.findViewById<TextView>(R.id.tv_resale_pricing)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.tv_resale_pricing)
                        ?.text = getString(R.string.pricing_breakup)
                    models.overViewCourseModel?.priceDetails?.priceBreakup?.let {
                        showPriceBreakup(
                            it
                        )
                    }
                    view?.findViewById<TextView>(R.id.tv_resale_pricing)?.setOnClickListener {
                        onHelpClick(this, it)
                    }
                }  else if (models.overViewCourseModel?.priceDetails?.resalePricing != null) {
                    view?.findViewById<TextView>(R.id.tv_resale_pricing)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.tv_resale_pricing)
                        ?.text = getString(R.string.resale_pricing)
                    models.overViewCourseModel?.priceDetails?.resalePricing?.let {
                        showResalePricing(
                            models.overViewCourseModel?.priceDetails?.resalePricing!!
                        )
                    }

                    view?.findViewById<TextView>(R.id.tv_resale_pricing)?.setOnClickListener {
                        onHelpClick(this, it)
                    }

                }   else {
                    view?.findViewById<TextView>(R.id.tv_resale_pricing)?.visibility = View.GONE
                }

            } else {
                if (models.overViewCourseModel?.priceDetails?.resalePricing != null &&
                    models.overViewCourseModel?.priceDetails?.isPriceDetails != null
                ) {
                    view?.findViewById<LinearLayout>(R.id.ll_price_preview)?.visibility =
                        View.VISIBLE
                    view?.findViewById<LinearLayout>(R.id.ll_un_purchased)?.visibility = View.GONE

                    // The reseller heading depends on whether the price is editable: minimum price
                    // when it is, fixed student price otherwise.
                    if (models.overViewCourseModel?.metadata?.isPriceEditable == 1) {
                        view?.findViewById<TextView>(R.id.tvResellerText)?.text =
                            getString(R.string.min_course_price_you_can_sell)
                    } else {
                        view?.findViewById<TextView>(R.id.tvResellerText)?.text =
                            getString(R.string.course_price_for_your_students)
                    }

                    view?.findViewById<TextView>(R.id.tv_min_course_value)?.text =
                        String.format(
                            "%s%s",
                            getString(R.string.rupee_symbol),
                            models.overViewCourseModel?.priceDetails?.resalePricing?.resellerMinimumPrice
                        )
                    view?.findViewById<TextView>(R.id.tv_percent_resale_share)?.text =
                        String.format(
                            "%s%%",
                            models.overViewCourseModel?.priceDetails?.resalePricing?.resellerShare
                        )

                    if (!TextUtils.isEmpty(models.overViewCourseModel?.priceDetails?.resalePricing?.description)) {
                        view?.findViewById<LinearLayout>(R.id.llDescription)?.visibility =
                            View.VISIBLE
                        view?.findViewById<TextView>(R.id.tv_description)?.text =
                            models.overViewCourseModel?.priceDetails?.resalePricing?.description

                    } else {
                        view?.findViewById<LinearLayout>(R.id.llDescription)?.visibility =
                            View.GONE
                    }

                    /*show T&C pricing*/
                    if (!TextUtils.isEmpty(models.overViewCourseModel?.priceDetails?.tncUrl)) {
                        try {
                            val text = getText(R.string.t_c_generic_text) as SpannedString
                            val s = SpannableStringBuilder(text)
                            val annotations = text.getSpans(0, text.length, Annotation::class.java)

                            if (!annotations.isNullOrEmpty()){
                                for (annotation in annotations) {
                                    if (annotation.key == "click") {

                                        val clickableSpan = object : ClickableSpan() {

                                            override fun onClick(widget: View) {

                                                Logger.openUrl(requireContext(), models.overViewCourseModel?.priceDetails?.tncUrl)
                                            }

                                            override fun updateDrawState(ds: TextPaint) {
                                                super.updateDrawState(ds)
                                                ds.isUnderlineText = true
                                                ds.color = ContextCompat.getColor(requireContext(), R.color.link)
                                            }
                                        }
                                        s.setSpan(clickableSpan, text.getSpanStart(annotation),
                                            text.getSpanEnd(annotation),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    }
                                }
                            }

                            // The T&C checkbox starts checked; nothing in this class reads its
                            // state.
                            view?.findViewById<CheckBox>(R.id.cb_resale_t_c)?.isChecked = true
                            view?.findViewById<CheckBox>(R.id.cb_resale_t_c)?.text = s
                            view?.findViewById<CheckBox>(R.id.cb_resale_t_c)?.movementMethod =
                                LinkMovementMethod.getInstance()
                            view?.findViewById<CheckBox>(R.id.cb_resale_t_c)?.highlightColor =
                                Color.TRANSPARENT


                        } catch (e: java.lang.Exception){
                            Logger.logException(e)
                        }
                    }

                    // The resale price row needs isPriceDetails YES and both price and discount
                    // present; a discount of zero hides only the discount line.
                    val priceVisibility =
                        models.overViewCourseModel?.priceDetails?.isPriceDetails == AppConstants.YesNo.YES.value
                    if (priceVisibility) {
                        view?.findViewById<LinearLayout>(R.id.ll_resale_price)?.visibility =
                            View.VISIBLE
                        models.overViewCourseModel?.priceDetails?.coursePrice.also { coursePrice ->
                            models.overViewCourseModel?.priceDetails?.discount.also { courseDiscount ->

                                if (coursePrice != null && courseDiscount != null) {
                                    view?.findViewById<TextView>(R.id.tv_price_resale)?.text =
                                        String.format(
                                            "%s%.2f",
                                            getString(R.string.rupee_symbol),
                                            coursePrice
                                        )
                                    if (courseDiscount > 0)
                                        view?.findViewById<TextView>(R.id.tv_discount_resale)?.text =
                                            String.format(
                                                "%s%.2f",
                                                getString(R.string.rupee_symbol),
                                                courseDiscount
                                            )
                                    else view?.findViewById<LinearLayout>(R.id.ll_discount_resale)?.visibility =
                                        View.GONE
                                } else {
                                    view?.findViewById<LinearLayout>(R.id.ll_resale_price)?.visibility =
                                        View.GONE
                                }
                            }
                        }
                    } else {
                        view?.findViewById<LinearLayout>(R.id.ll_resale_price)?.visibility = View.GONE
                    }
                } else {
                    view?.findViewById<LinearLayout>(R.id.ll_un_purchased)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(R.id.ll_price_preview)?.visibility = View.GONE

                    models?.overViewCourseModel?.priceDetails?.coursePrice.also { coursePrice ->
                        models?.overViewCourseModel?.priceDetails?.discount.also { courseDiscount ->
                            models?.overViewCourseModel?.priceDetails?.handlingCharges.also { internetHandlingCharges ->

                                view?.findViewById<TextView>(R.id.tv_price)?.text =
                                    String.format(
                                        "%s%.2f",
                                        getString(R.string.rupee_symbol),
                                        coursePrice
                                    )
                                if (courseDiscount != null && courseDiscount > 0)
                                    view?.findViewById<TextView>(R.id.tv_discount)?.text =
                                        String.format(
                                            "-%s%.2f",
                                            getString(R.string.rupee_symbol),
                                            courseDiscount
                                        )
                                else view?.findViewById<LinearLayout>(R.id.ll_course_discount)?.visibility =
                                    View.GONE

                                view?.findViewById<TextView>(R.id.tv_internet_handling_charges)?.text =
                                    String.format(
                                        "%s%.2f",
                                        getString(R.string.rupee_symbol),
                                        internetHandlingCharges
                                    )

                                if (presenter.isStudent()) models?.overViewCourseModel?.priceDetails?.totalPayableAmount?.let { totalAmount ->
                                    view?.findViewById<TextView>(R.id.tv_final_price)?.text =
                                        String.format(
                                            "%s%.2f",
                                            getString(R.string.rupee_symbol),
                                            totalAmount.div(
                                                100F
                                            )
                                        )
                                }
                                else models?.overViewCourseModel?.priceDetails?.totalAmount?.let { totalAmount ->
                                    if (totalAmount == -1L)
                                        view?.findViewById<LinearLayout>(R.id.ll_price_details)?.visibility =
                                            View.GONE
                                    else
                                        view?.findViewById<TextView>(R.id.tv_final_price)?.text =
                                            String.format(
                                                "%s%.2f",
                                                getString(R.string.rupee_symbol),
                                                totalAmount.div(
                                                    100F
                                                )
                                            )
                                }

                            }
                        }
                    }

                    // This block repeats the T&C link of the isPreview NO branch for previews
                    // without reseller pricing, but without the course-status analytics.
                    if (TextUtils.isEmpty(models?.overViewCourseModel?.details?.tncUrl)) {
                        view?.findViewById<TextView>(R.id.tv_t_c)?.visibility = View.GONE
                    } else {
                        view?.findViewById<TextView>(R.id.tv_t_c)?.visibility = View.VISIBLE

                        try {
                            val text = getText(R.string.video_store_t_c) as SpannedString
                            val s = SpannableStringBuilder(text)
                            val annotations = text.getSpans(0, text.length, Annotation::class.java)

                            if (!annotations.isNullOrEmpty()){
                                for (annotation in annotations) {
                                    if (annotation.key == "click") {

                                        val clickableSpan = object : ClickableSpan() {

                                            override fun onClick(widget: View) {

                                                if (presenter.isTutor()) {
                                                    AppConstants.trackTutorEvent(
                                                        requireContext(),
                                                        "T&C click store"
                                                    )
                                                } else
                                                    AppConstants.trackStudentEvent(
                                                        requireContext(),
                                                        "T&C click store"
                                                    )
                                                Logger.openUrl(requireContext(), models?.overViewCourseModel?.details?.tncUrl)
                                            }

                                            override fun updateDrawState(ds: TextPaint) {
                                                super.updateDrawState(ds)
                                                ds.isUnderlineText = true
                                                ds.color = ContextCompat.getColor(requireContext(), R.color.link)
                                            }
                                        }
                                        s.setSpan(clickableSpan, text.getSpanStart(annotation),
                                            text.getSpanEnd(annotation),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    }
                                }
                            }

                            view?.findViewById<TextView>(R.id.tv_t_c)?.text = s
                            view?.findViewById<TextView>(R.id.tv_t_c)?.movementMethod = LinkMovementMethod.getInstance()
                            view?.findViewById<TextView>(R.id.tv_t_c)?.highlightColor = Color.TRANSPARENT


                        } catch (e: java.lang.Exception){
                            Logger.logException(e)
                        }
                    }

                    if (models?.overViewCourseModel?.priceDetails?.priceBreakup != null) {
                        view?.findViewById<TextView>(R.id.tv_resale_pricing)?.visibility =
                            View.VISIBLE
                        view?.findViewById<TextView>(R.id.tv_resale_pricing)
                            ?.text = getString(R.string.pricing_breakup)

                        models.overViewCourseModel?.priceDetails?.priceBreakup?.let {
                            showPriceBreakup(
                                it
                            )
                        }

                        view?.findViewById<TextView>(R.id.tv_resale_pricing)?.setOnClickListener {
                            onHelpClick(this, it)
                        }
                    }   else if (models?.overViewCourseModel?.priceDetails?.resalePricing != null) {
                        view?.findViewById<TextView>(R.id.tv_resale_pricing)?.visibility =
                            View.VISIBLE
                        view?.findViewById<TextView>(R.id.tv_resale_pricing)
                            ?.text = getString(R.string.resale_pricing)
                        models?.overViewCourseModel?.priceDetails?.resalePricing?.let {
                            showResalePricing(
                                models?.overViewCourseModel?.priceDetails?.resalePricing!!
                            )
                        }

                        view?.findViewById<TextView>(R.id.tv_resale_pricing)?.setOnClickListener {
                            onHelpClick(this, it)
                        }
                    }   else {
                        view?.findViewById<TextView>(R.id.tv_resale_pricing)?.visibility =
                            View.GONE
                    }

                }
            }
        } else {
            view?.findViewById<LinearLayout>(R.id.ll_un_purchased)?.visibility = GONE
            view?.findViewById<LinearLayout>(R.id.ll_price_preview)?.visibility = GONE
        }

        // No payment summary means the course is not yet bought. The price adapter is recreated,
        // guest prices are filled when sign-up is required, and coupons load through
        // loadPriceDetails. Otherwise the paid amount and receipt date are shown, and the receipt
        // row downloads the receipt.
        if (models?.overViewCourseModel?.paymentSummary == null) {
            view?.findViewById<LinearLayout>(R.id.ll_payment_summary)?.visibility =
                View.GONE
            view?.findViewById<RecyclerView>(R.id.rvPriceDetails)?.layoutManager =
                LinearLayoutManager(
                    context,
                    LinearLayoutManager.VERTICAL,
                    false
                )
            // A fresh adapter on every render, so coupon price rows from an earlier load are
            // dropped.
            priceDetailsAdapter = PriceDetailsAdapter(arrayListOf())
            view?.findViewById<RecyclerView>(R.id.rvPriceDetails)?.adapter = priceDetailsAdapter
            if (hasAccess.orFalse()) {
                showGuestPriceDetails()
            }
            loadPriceDetails()

        } else {
            view?.findViewById<LinearLayout>(R.id.ll_payment_summary)?.visibility =
                View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_amount_paid)?.text =
                getString(R.string.rupee_symbol) + models?.overViewCourseModel?.paymentSummary?.amount
            // The purchase date is converted only when a receipt date exists; otherwise the view
            // keeps its earlier text.
            if (!TextUtils.isEmpty(models?.overViewCourseModel?.paymentSummary?.receiptDate)) {
                view?.findViewById<TextView>(R.id.tv_date_purchased)?.text = DateUtils.convertDateFormat(
                    models?.overViewCourseModel?.paymentSummary?.receiptDate,
                    getString(R.string.date_format_Z_gmt),
                    getString(R.string.date_format_date_month_year)
                )
            }

            view?.findViewById<LinearLayout>(R.id.ll_download_receipt)?.setOnClickListener {
                onReceiptClick(this, models, it)
            }
        }
        if (TextUtils.isEmpty(models?.overViewCourseModel?.alert)) {
            view?.findViewById<LinearLayout>(R.id.ll_alert)?.visibility = View.GONE
        } else {
            view?.findViewById<LinearLayout>(R.id.ll_alert)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_alert)?.text = models?.overViewCourseModel?.alert

        }

        // The chat row appears only when a chat user exists; that user becomes the participant
        // opened by onTalkToTutorClick.
        if (models?.overViewCourseModel?.chatUser == null) {
            view?.findViewById<LinearLayout>(R.id.ll_chat)?.visibility = View.GONE
        } else {
            view?.findViewById<LinearLayout>(R.id.ll_chat)?.visibility = View.VISIBLE
            models.overViewCourseModel?.chatUser.let { chatUser->
                view?.findViewById<LinearLayout>(R.id.ll_chat)?.setOnClickListener {
                    onTalkToTutorClick(hasAccess, this, models, chatUser, it)
                }
            }
        }

        models?.overViewCourseModel?.freeContent?.let { freeContent ->

            if (freeContent.size > 0) {

                val displayedContents: MutableList<SubCatContentModel> = mutableListOf()

                // Example: five items list only the first three and make the container's click
                // show the view-all link.
                val shouldShowCollapsed = freeContent.size > 3

                // Only the first three free items are listed when there are more
                if (shouldShowCollapsed) {
                    for (i in 0 until 3) {
                        displayedContents.add(freeContent[i])
                    }
                } else {
                    displayedContents.addAll(freeContent)
                }

                // These locals shadow the fields of the same names; the adapter gets the metadata
                // id, or 0 when it is missing, not the argument courseId.
                val isPurchased =
                    models.overViewCourseModel?.metadata?.isPurchased == AppConstants.YesNo.YES.value
                // Only tutors may download free content from this list.
                val canDownloadFreeContent = presenter.isTutor()
                val courseId = models.overViewCourseModel?.metadata?.id ?: 0

                adapter = CourseDownloadHelper(
                    displayedContents,
                    this,
                    isPurchased,
                    canDownloadFreeContent,
                    courseId
                )

                adapter?.setCoursePageListener(this.coursePageListener)

                view?.findViewById<RecyclerView>(R.id.rvFreeContent)?.layoutManager =
                    LinearLayoutManager(requireContext())
                view?.findViewById<RecyclerView>(R.id.rvFreeContent)?.adapter = adapter
                view?.findViewById<LinearLayout>(R.id.llFreeContentContainer)?.visibility =
                    View.VISIBLE


                // Tapping the container collapses or expands the list.
                view?.findViewById<LinearLayout>(R.id.llFreeContentContainer)?.setOnClickListener {
                    toggleFreeContent(shouldShowCollapsed, it)
                }
            }
        }


        // Tutors get one bottom action, in priority order: set selling price while the reseller
        // price is not updated, publish while unpublished, add to library for a preview, otherwise
        // the footer action bar. The student header actions are hidden for tutors.
        if (presenter.isTutor()) {
            view?.findViewById<TextView>(R.id.tv_label_amount_payable)
                ?.setText(getString(R.string.student_pay))
            if (models?.overViewCourseModel?.metadata?.isResellerUpdated == 0) {
                view?.findViewById<LinearLayout>(R.id.ll_bottom_btn)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.llFooterActionContainer)?.visibility =
                    View.GONE
                view?.findViewById<Button>(R.id.btn_bottom)?.text =
                    getString(R.string.set_selling_price)
                view?.findViewById<Button>(R.id.btn_bottom)?.setOnClickListener {
                    onSetSellingPriceClick(this, it)
                }
            } else if (models?.overViewCourseModel?.metadata?.isPublished == 0) {
                view?.findViewById<LinearLayout>(R.id.ll_bottom_btn)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.llFooterActionContainer)?.visibility =
                    View.GONE
                view?.findViewById<Button>(R.id.btn_bottom)?.text =
                    getString(R.string.publish_course)
                view?.findViewById<Button>(R.id.btn_bottom)?.setOnClickListener {
                    onPublishClick(models, this, it)
                }
            } else if (models?.overViewCourseModel?.priceDetails?.isPreview == AppConstants.YesNo.YES.value) {
                view?.findViewById<LinearLayout>(R.id.ll_bottom_btn)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.llFooterActionContainer)?.visibility =
                    View.GONE
                view?.findViewById<Button>(R.id.btn_bottom)?.text =
                    getString(R.string.add_to_my_course)
                view?.findViewById<Button>(R.id.btn_bottom)?.setOnClickListener {
                    onAddToMyCourseClick(this, models, it)
                }
            } else {
                view?.findViewById<LinearLayout>(R.id.ll_bottom_btn)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.llFooterActionContainer)?.visibility =
                    View.VISIBLE

            }
            view?.findViewById<LinearLayout>(R.id.llHeaderActionContainer)?.visibility = View.GONE

            view?.findViewById<LinearLayout>(R.id.llRecommendCourse)?.setOnClickListener {
                onRecommendClick(this, models, it)
            }
        } else {
            view?.findViewById<TextView>(R.id.tv_label_amount_payable)
                ?.setText(getString(R.string.you_pay))
            view?.findViewById<LinearLayout>(R.id.llFooterActionContainer)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.llHeaderActionContainer)?.visibility =
                View.VISIBLE

            view?.findViewById<LinearLayout>(R.id.ll_share_btn_header)?.setOnClickListener {
                onShareClick(models, this, it)
            }

            models?.overViewCourseModel?.metadata?.let { metadata ->
                if (metadata.isLiked != -1) {
                    if (metadata.isLiked == 1) {
                        view?.findViewById<TextView>(R.id.tvLikeCourse)?.text =
                            getString(R.string.unlike_course)
                        view?.findViewById<TextView>(R.id.tvLikeCourse)
                            ?.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.colorSecondaryText
                                )
                            )
                        view?.findViewById<LinearLayout>(R.id.llLikeCourse)
                            ?.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r5)
                    } else {
                        view?.findViewById<TextView>(R.id.tvLikeCourse)?.text =
                            getString(R.string.like_course)
                        view?.findViewById<TextView>(R.id.tvLikeCourse)
                            ?.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.green_wp
                                )
                            )
                        view?.findViewById<LinearLayout>(R.id.llLikeCourse)
                            ?.setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_green_r5)
                    }
                    view?.findViewById<LinearLayout>(R.id.llLikeCourse)?.setOnClickListener {
                        onLikeClicked(hasAccess, models, metadata, it)
                    }
                }
            }


            // Students see the buy button only for a preview with a payable amount above zero. The
            // host then gets the amount and the recommended-course flag, a trial sheet opens when
            // an end-session card exists, and the button starts onBuyNowClicked.
            if (models?.overViewCourseModel?.priceDetails?.isPreview == AppConstants.YesNo.YES.value) {
                view?.findViewById<LinearLayout>(R.id.ll_bottom_btn)?.visibility = View.VISIBLE
                if (models.overViewCourseModel?.priceDetails?.totalPayableAmount!! > 0) {
                    listener!!.onCourseSelected(models.overViewCourseModel?.priceDetails?.totalPayableAmount!!)
                    listener!!.onLoadingChanged(models.overViewCourseModel?.metadata?.isRecommendedCourseAvailable == AppConstants.YesNo.YES.value)

                    models.overViewCourseModel?.endSessionCard?.let { endSessionCard ->
                        showTrialSheet(endSessionCard, hasAccess)
                    }

                    view?.findViewById<Button>(R.id.btn_bottom)?.setOnClickListener {
                        onBuyNowClicked(models, hasAccess, it)
                    }
                } else {
                    view?.findViewById<LinearLayout>(R.id.ll_bottom_btn)?.visibility = View.GONE
                }

            } else {
                view?.findViewById<LinearLayout>(R.id.ll_bottom_btn)?.visibility = View.GONE
            }
        }
    }

    /**
     * A non-null coupon id means success: the sheet closes and the applied dialog shows. Course
     * coupons reload in either case so the summary matches the server.
     */
    override fun onCouponApplied(code: String, couponId: String?) {
        if (couponId != null) {
            couponDialog?.dismiss()
            showCouponAppliedDialog(code)
        }
        presenter.loadCourseCoupons(courseId)
    }

    /**
     * Only the item whose id is -11 opens the faculties screen in add mode, under request 112;
     * taps on other faculty items do nothing here.
     */
    override fun onFacultySelected(facultiesInfoModel: FacultiesInfoModel) {
        if (facultiesInfoModel.id == -11) {
            val intent = Intent(context, StoreFacultiesActivity::class.java)
            intent.putExtra("param_course_id", courseId)
            intent.putExtra("param_add_faculty", true)
            startActivityForResult(intent, 112)
        }
    }

    /**
     * Fills a pricing-breakup sheet into bottomSheetDialog without showing it. Selling price, the
     * user's share and the owner's share are formatted with the currency symbol. The done button
     * dismisses whatever that field holds when tapped.
     */
    fun showPriceBreakup(priceBreakup: PriceBreakupModel) {
        bottomSheetDialog = BottomSheetDialog(requireActivity())
        val sheetView = layoutInflater.inflate(R.layout.layout_bottom_sheet_pricing_breakup, null)
        var txtView: TextView
        var priceString: String

        txtView = sheetView.findViewById(R.id.tv_selling_price)
        priceString = String.format("%s %s/-", resources.getString(R.string.rupee_symbol),
                priceBreakup.sellingPrice)
        txtView.text = priceString


        txtView = sheetView.findViewById(R.id.tv_your_share)
        priceString = String.format("%s %s/-", resources.getString(R.string.rupee_symbol),
                priceBreakup.yourShare)
        txtView.text = priceString

        txtView = sheetView.findViewById(R.id.tv_owner_share)
        priceString = String.format("%s %s/-", resources.getString(R.string.rupee_symbol),
                priceBreakup.ownerShare)
        txtView.text = priceString

        //hide handling charges if they are 0
        if (priceBreakup.handlingCharges.contains("0")) {
            sheetView.findViewById<LinearLayout>(R.id.ll_internet_handling_charges).visibility = View.GONE
        } else {
            sheetView.findViewById<LinearLayout>(R.id.ll_internet_handling_charges).visibility = View.VISIBLE
            txtView = sheetView.findViewById(R.id.tv_internet_handling_charges)
            priceString = String.format("%s %s/-", resources.getString(R.string.rupee_symbol),
                    priceBreakup.handlingCharges)
            txtView.text = priceString
        }

        // Close dialog click
        val doneButton: TextView = sheetView.findViewById(R.id.btn_done)
        doneButton.setOnClickListener {
            dismissBottomSheet(it)
        }

        bottomSheetDialog?.setContentView(sheetView)
    }

    /**
     * Used by pull-to-refresh, by resume after a pause and by like changes; setDataLoaded(false)
     * runs before the request is issued.
     */
    fun refreshCourse() {
        setDataLoaded(false)
        fetchOverview()
    }

    /**
     * Opens one content item in detail mode with the host's getCourseId value as the amount. No
     * branch in onActivityResult matches 6008, so returning from it does not reload.
     */
    override fun openContentDetail(contentBaseModel: ContentBaseModel) {
        val intent = Intent(requireContext(), ContentActivity::class.java)
        intent.putExtra("PARAM_IS_DETAIL_VIEW", true)
        intent.putExtra("PARAM_AMOUNT", listener?.getCourseId())
        intent.putExtra("PARAM_TITLE", contentBaseModel.name)
        intent.putExtra("PARAM_CONTENT_MODEL", contentBaseModel)
        intent.putExtra("PARAM_COURSE_ID", courseId)
        startActivityForResult(intent, 6008)
    }

    /**
     * Resumes whichever action asked for permission. Request 1 re-clicks the chat row, 69
     * re-clicks the receipt row, 72 opens the remembered free content, and 73 replays
     * handleTestClick with the stored item and flag. A denial shows a message saying why the
     * permission is needed.
     */
    override fun onPermissionResult(requestCode: Int, isGranted: Boolean) {
        if (requestCode == 1) {
            if (!isGranted) {
                showMessage(getString(R.string.camera_storage_permission_required_for_chat_funtionality))
            } else {
                view!!.findViewById<LinearLayout>(R.id.ll_chat).performClick()
            }
        }
        if (requestCode == 69) {
            if (!isGranted) {
                showMessage(getString(R.string.storage_permission_required_for_download))
            } else {
                view!!.findViewById<LinearLayout>(R.id.ll_download_receipt).performClick()
            }
        }
        if (requestCode == 72) {
            if (!isGranted) {
                showMessage(getString(R.string.storage_permission_required_pdf_msg));
            } else {
                selectedContent?.let { item ->
                    adapter?.let { adapter ->
                        adapter.openContent(requireContext(), item, this)
                    }
                }
            }
        }

        if (requestCode == 73) {
            if (!isGranted) {
                showMessage(getString(R.string.storage_permission_required_test_msg));
            } else {
                pendingFileContent?.let { item ->
                    liveClassEligible?.let { eligible ->
                        handleTestClick(item, eligible)
                    }
                }
            }
        }

    }

    /**
     * Stores the state and rewrites the label through the purchasing_in format; an empty state
     * name leaves the label unchanged.
     */
    fun showSelectedState(state: GetOverviewModel.States) {
        selectedState = state
        if (state.name.length > 0) {
            view!!.findViewById<TextView>(R.id.tv_state_selected).text =
                String.format(getString(R.string.purchasing_in), state.name)
        }
    }

    /**
     * Builds and shows a sheet of section rows with the restriction title hidden. Example:
     * restrictions [a, b] and preview [c] give header, a, b, divider, header, c; the divider
     * appears only when both sections exist. Returns at once when detached.
     */
    fun showRecipientSheet(videoRestrictions: List<String>, coursePreview: List<String>) {
        val act = activity ?: return

        bottomSheetDialog = BottomSheetDialog(act)
        val sheetView = layoutInflater.inflate(R.layout.layout_bottom_sheet_recipient_list, null)

        val recyclerRecipients = sheetView.findViewById<RecyclerView>(R.id.recycler_recipients).apply {
            layoutManager = LinearLayoutManager(act)
            itemAnimator = DefaultItemAnimator()
        }
        val titleTextView = sheetView.findViewById<TextView>(R.id.tv_video_restriction_title)!!
        titleTextView.visibility = View.GONE
        sheetView.findViewById<View>(R.id.divider_video_restriction)!!.visibility = View.GONE
        val rows = mutableListOf<Any>()
        if (videoRestrictions.isNotEmpty()) {
            rows.add(SectionHeaderItem("Video Permission"))
            videoRestrictions.forEach { rows.add(RecipientItem(it)) }
        }
        if (coursePreview.isNotEmpty()) {
            if (rows.isNotEmpty()) {
                rows.add(DividerItem())
            }
            rows.add(SectionHeaderItem("Preview Course Feature"))
            coursePreview.forEach { rows.add(RecipientItem(it)) }
        }
        recyclerRecipients.adapter = RecipientsAdapter(rows)

        val doneButton: TextView = sheetView.findViewById(R.id.tv_done)
        doneButton.setOnClickListener {
            dismissBottomSheet(it)
        }
        bottomSheetDialog?.setContentView(sheetView)
        bottomSheetDialog?.show()
    }

    /**
     * Shows the restriction sheet with its title. Each model adds a header without the divider
     * flag and then its texts numbered from 1, and the numbering restarts for each model.
     */
    fun showRestrictionSheet(videoRestrictions: List<GetOverviewModel.OverviewRestrictionInfoModel>) {
        val act = activity ?: return

        bottomSheetDialog = BottomSheetDialog(act)
        val sheetView = layoutInflater.inflate(R.layout.layout_bottom_sheet_recipient_list, null)
        val titleTextView = sheetView.findViewById<TextView>(R.id.tv_video_restriction_title)!!
        titleTextView.visibility = View.VISIBLE
        sheetView.findViewById<View>(R.id.divider_video_restriction)!!.visibility = View.VISIBLE
        val recyclerRecipients = sheetView.findViewById<RecyclerView>(R.id.recycler_recipients).apply {
            layoutManager = LinearLayoutManager(act)
            itemAnimator = DefaultItemAnimator()
        }
        val rows = mutableListOf<Any>()
        if (videoRestrictions.isNotEmpty()) {
            videoRestrictions.forEach {
                rows.add(SectionHeaderItem(it.subHeading, false))
                var index = 0
                it.textList?.forEach { text -> rows.add(RecipientItem(text,++index)) }
            }
        }
        recyclerRecipients.adapter = RecipientsAdapter(rows)

        val doneButton: TextView = sheetView.findViewById(R.id.tv_done)
        doneButton.setOnClickListener {
            dismissBottomSheet(it)
        }
        bottomSheetDialog?.setContentView(sheetView)
        bottomSheetDialog?.show()
    }

    /**
     * Switches the screen to the error state with the given message; showOverview switches back on
     * the next successful load.
     */
    override fun showNoConnection(msg: String?) {
        view!!.findViewById<LinearLayout>(R.id.ll_data_present).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.ll_no_connection).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_no_connection_msg).text = msg
    }

    /**
     * Replaces any open shared sheet with the trial-end purchase sheet. The price is struck
     * through only when there is a discount. Example: price 1000 and discount 200 show 800.0 and
     * 20.0% OFF. The footer card appears only when bottomDrawerFooter exists. Buying goes through
     * onBuyNowClicked with the cached model and amount.
     */
    fun showTrialSheet(trialEndSession: GetOverviewModel.EndSessionCard, amount: Int) {
        val act = activity ?: return

        bottomSheetDialog?.cancel()
        bottomSheetDialog = BottomSheetDialog(act)
        val sheetView = layoutInflater.inflate(R.layout.layout_bottom_sheet_trial_purchase_course, null)

        val ivClose: ImageView = sheetView.findViewById(R.id.iv_close_trial_sheet)
        val ivCourseIcon: ImageView = sheetView.findViewById(R.id.iv_course_icon)
        val tvTrialTitle: TextView = sheetView.findViewById(R.id.tv_trial_title)
        val tvCourseName: TextView = sheetView.findViewById(R.id.tv_course_title)
        val tvDiscPrice: TextView = sheetView.findViewById(R.id.tv_disc_price)
        val tvPrice: TextView = sheetView.findViewById(R.id.tv_price)
        val tvDiscount: TextView = sheetView.findViewById(R.id.tv_discount)
        val tvHandlingCharges: TextView = sheetView.findViewById(R.id.tv_handling_charges_text)
        val couponView: CardView = sheetView.findViewById(R.id.card_coupon)
        val ivBuyNow: ImageView = sheetView.findViewById(R.id.iv_buy_now)
        val tvCouponCode: TextView = sheetView.findViewById(R.id.tv_code_new)
        val tvCouponInfo: TextView = sheetView.findViewById(R.id.tv_coupon_info)
        val tvCouponPrice: TextView = sheetView.findViewById(R.id.tv_coupon_discount_price)
        val tvCourseInfo: TextView = sheetView.findViewById(R.id.tv_buy_course_text)
        val btnBuy: Button = sheetView.findViewById(R.id.btn_buy_now)

        tvTrialTitle.text = trialEndSession.title

        ImageUtils.loadImage(ivCourseIcon, trialEndSession.courseImageUrl, R.drawable.course_placeholder)

        tvCourseName.text = trialEndSession.courseName

        val price = trialEndSession.price?.toFloat() ?: 0.0f
        val discount = trialEndSession.discount?.toFloat() ?: 0f

        tvHandlingCharges.visibility =
            CommonUtils.getVisibility(CommonUtils.hasText(trialEndSession.handlingChargesText))
        tvHandlingCharges.text = trialEndSession.handlingChargesText ?: ""

        tvPrice.text = String.format("%s %s/-", getString(R.string.rupee_symbol), price.toInt().toString())
        tvDiscPrice.visibility = CommonUtils.getVisibility(discount != 0f)
        tvDiscount.visibility = CommonUtils.getVisibility(discount != 0f)
        // The strike flag is always set first and cleared again when the discount is zero, so the
        // final flags depend on the discount alone.
        tvPrice.paintFlags = tvPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        if (discount == 0f) {
            tvPrice.paintFlags = tvPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }
        tvDiscPrice.text = String.format("%s %s/-", getString(R.string.rupee_symbol), price - discount)
        tvDiscount.text = String.format("%.1f%% OFF", (discount / price) * 100)
        tvCourseInfo.text = trialEndSession.text
        btnBuy.text = trialEndSession.buttonText

        couponView.visibility = CommonUtils.getVisibility(trialEndSession.bottomDrawerFooter != null)
        trialEndSession.bottomDrawerFooter?.let {
            ImageUtils.loadImage(ivBuyNow, it.icon, R.drawable.ic_promo_code_tag)
            tvCouponCode.text = it.heading
            tvCouponInfo.text = it.subHeading
            it.emblem?.let { emblem ->
                tvCouponPrice.text = emblem.text
                ImageUtils.setTextColor(tvCouponPrice, emblem.txtColor, "#FFFFFF")
            }
        }

        btnBuy.setOnClickListener {
            overViewModel?.let { model -> onBuyNowClicked(model, amount, it) }
        }

        ivClose.setOnClickListener {
            dismissBottomSheet(it)
        }

        bottomSheetDialog?.setContentView(sheetView)
        bottomSheetDialog?.show()
    }

    /**
     * Students are tracked. A non-empty URL opens the PDF viewer, and an empty one shows an
     * invalid-URL message.
     */
    override fun onFileClick(contentBaseModel: ContentBaseModel) {
        if (presenter.isStudent()) {
            AppConstants.trackStudentEvent(context, "File click student")
        }
        if (!TextUtils.isEmpty(contentBaseModel.url)) {
            val intent = Intent(context, PdfViewerActivity::class.java)
            intent.putExtra("PARAM_DOC_URL", contentBaseModel.url)
            startActivity(intent)
        } else {
            showMessage(getString(R.string.invalid_url))
        }
    }

    /**
     * Does nothing until injection has set the presenter. isFirstLoad goes to the presenter on the
     * first request only. setDataLoaded(true) runs right after the request is issued, not when its
     * reply arrives.
     */
    override fun fetchOverview() {
        if (::presenter.isInitialized) {
            presenter.loadOverview(courseId, isFirstLoad, courseStatusCode)
            isFirstLoad = false
            setDataLoaded(true)
        }
    }

    override fun loadData() {
        fetchOverview()
    }

    /**
     * The retry button hands the failed call's bundle and tag back to the presenter, which repeats
     * that call.
     */
    override fun showApiError(message: String, bundle: Bundle?, tag: String?) {
        stopRefreshing()
        showNoConnection(message)
        view?.findViewById<View>(R.id.btn_retry)?.setOnClickListener { presenter.retryAction(bundle, tag) }
    }

    /**
     * The sheet always closes; the CTA deeplink is followed only when showRechargeButton is 1,
     * since otherwise the button just acknowledges.
     */
    private fun onRechargeClick(liveCard: BatchDetailsModel.LiveCard, dialog: BottomSheetDialog, view: View) {
        dialog.dismiss()
        if (liveCard.showRechargeButton == 1) {
            liveCard.cta?.deeplink?.let { DeeplinkHandler.handle(requireContext(), it, null) }
        }
    }

    /**
     * Shows the spinner and reloads the first page using the new switch state; the list returns
     * through updateUpcomingLives.
     */
    private fun onUpcomingToggle(button: View, isChecked: Boolean) {
        upcomingProgressBar.visibility = View.VISIBLE
        presenter.loadUpcomingLive(true, courseId, isChecked)
    }

    /**
     * Opens the edit-address screen with the state list as JSON; an OK result is handled like the
     * add-address result and reloads.
     */
    private fun onEditAddressClick(view: View) {
        val intent = Intent(requireContext(), EditDeleteAddressActivity::class.java)
        overViewModel?.overViewCourseModel?.states?.let { intent.putExtra("STATE_ADDRESS", Gson().toJson(it)) }
        startActivityForResult(intent, REQUEST_ADD_ADDRESS)
    }

    /**
     * The analytics action depends on the role, with users of neither role logged without one.
     * Sharing happens only when copyText holds a share URL.
     */
    fun shareCourse(courseName: String?) {
        val analyticsBundle = hashMapOf<String, Any?>()
        analyticsBundle["courseId"] = courseId
        analyticsBundle["courseName"] = courseName.toString()
        if (presenter.isStudent()) {
            analyticsBundle["ACTION"] = "Send Whatsapp Student"
            AppConstants.trackStudentEvent(requireContext(), "Share course click student")
        } else if (presenter.isTutor()) {
            analyticsBundle["ACTION"] = "Send Whatsapp Tutor"
            AppConstants.trackTutorEvent(requireContext(), "Share course click tutor")
        }
        val courseStatus = getCourseStatus();
        if (courseStatus != null) {
            analyticsBundle["courseStatus"] = courseStatus
        }
        Analytics.trackEvent(requireContext(), analyticsBundle)
        if (!TextUtils.isEmpty(copyText))
            ChatTimeFormatter.getInstance().shareCourse(shareAllowed, courseName, copyText, requireContext());
    }

    /**
     * Stores the item and flag before the permission check so that request 73 can replay the same
     * handleTestClick after a grant.
     */
    override fun onDownloadRequested(contentBaseModel: ContentBaseModel, isLiveClassEligibleForPurchase: Boolean) {
        pendingFileContent = contentBaseModel;
        liveClassEligible = isLiveClassEligibleForPurchase
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            handleTestClick(contentBaseModel, isLiveClassEligibleForPurchase);
        } else {
            requestPermissions(73, *presenter.getPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    /**
     * The presenter's loading flag is cleared first so the scroll pager can request again. For
     * owners, a default call fills the coupon row, the list and the price rows, while a paging
     * call only appends coupons. For students, a default call fills the sheet's title, code input
     * and action link, while a paging call only appends to the sheet list. Users who are neither
     * get no update.
     */
    override fun showCoupons(isDefaultApiCall: Boolean, couponsModel: CourseCouponsModel?) {
        presenter.setLoading(false)
        couponsModel?.let {
            if (presenter.isOwner()) {
                if (isDefaultApiCall) {
                    couponsModel.data?.label?.let { label ->
                        label.text?.let {
                            view!!.apply {
                                ImageUtils.loadImage(findViewById<ImageView>(R.id.ivCouponImage), label.image, R.drawable.ic_promo_code_tag)
                                findViewById<TextView>(R.id.tvCouponCode).text = label.text
                                findViewById<TextView>(R.id.tvCouponAction).text = label.linkText
                                ImageUtils.setTextColor(findViewById<TextView>(R.id.tvCouponAction), label.linkTextColor, "#da4d26")
                            }
                        } ?: run {
                            // Runs when the label exists but its text is null; a missing label
                            // leaves the row unchanged.
                            view!!.findViewById<RelativeLayout>(R.id.llCouponAssigned).visibility = View.GONE
                        }
                    }

                    couponsModel.data?.couponsList?.takeIf { it.isNotEmpty() }?.let { couponList ->
                        if (couponList.size == 1) {
                            if (couponList[0].coupon != null && couponsAdapter != null) {
                                couponsAdapter?.setCoupons(couponList)
                            } else {
                                view!!.findViewById<RecyclerView>(R.id.rv_coupon_display).visibility = View.GONE
                            }
                        } else
                            couponsAdapter?.setCoupons(couponList)
                        // Every branch above runs with a non-empty list in mind, so an owner with
                        // no coupons skips this block.
                        val allPriceList = couponList[0].priceDetails
                        if (allPriceList != null) {
                            view!!.findViewById<LinearLayout>(R.id.llStudentPriceDetails).visibility = View.VISIBLE
                            view!!.findViewById<LinearLayout>(R.id.llTutorPriceDetails).visibility = View.GONE
                            val couponsPriceDetails = ArrayList<CouponPriceDetail>()
                            for (i in 0 until allPriceList.size - 1) {
                                couponsPriceDetails.add(allPriceList[i])
                            }
                            // The last entry holds the amount payable; the rest go to the adapter
                            val amountPayable: CouponPriceDetail = allPriceList[allPriceList.size - 1]
                            view!!.findViewById<TextView>(R.id.tvStudentAmountPayable).text = amountPayable.label
                            view!!.findViewById<TextView>(R.id.tvStudentAmountPayableAmount).text = amountPayable.value
                            priceDetailsAdapter?.updateList(couponsPriceDetails)
                        }
                    }
                } else
                    couponsAdapter?.updateCoupons(couponsModel.data?.couponsList)
            } else if (presenter.isStudent()) {
                if (isDefaultApiCall) {
                    // Only an explicit 0 hides the container; a null count compares unequal to 0
                    // and keeps it visible.
                    containerLayout?.visibility = CommonUtils.getVisibility(!(couponsModel.data?.inVisibleCouponCount == 0))
                    titleView?.text = couponsModel.data?.label?.text
                    couponCodeInput?.setText(couponsModel.data?.label?.code)
                    // Places the cursor after the prefilled code; a missing code puts it at
                    // position 0.
                    couponCodeInput?.setSelection(couponsModel.data?.label?.code?.length ?: 0)
                    couponActionView?.text = couponsModel.data?.label?.linkText
                    couponActionView?.let {
                        ImageUtils.setTextColor(it, couponsModel.data?.label?.linkTextColor, "#989898")
                        it.setOnClickListener { view -> onApplyCouponClick(it, this, couponsModel, view) }
                        // A new CouponCodeTextWatcher is added on every default load, each holding
                        // the code and model from that load.
                        val couponCode = couponsModel.data?.label?.code.toString()
                        couponActionView?.let { actionView ->
                            couponCodeInput?.addTextChangedListener(CouponCodeTextWatcher(couponCode, actionView, couponsModel, this))
                        }
                    }
                    // Coupons reach the sheet adapter only while the coupon dialog exists; with
                    // no dialog the list is dropped, not stored.
                    if (couponDialog != null)
                        couponInfoAdapter?.setCoupons(couponsModel.data?.couponsList)
                } else {
                    if (couponDialog != null)
                        couponInfoAdapter?.updateCoupons(couponsModel.data?.couponsList)
                }
            }
        }

    }

    /**
     * Builds its own dialog rather than using bottomSheetDialog, so it does not replace the shared
     * sheet. With showRechargeButton 1 it offers recharge and later; otherwise it has a single OK
     * that closes it.
     */
    private fun showLiveCardPurchaseSheet(liveCard: BatchDetailsModel.LiveCard) {
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_video_course_buy, null)
        val rechargeAction = view.findViewById<Button>(R.id.btn_purchase)
        val closeButton = view.findViewById<TextView>(R.id.btn_go_back)
        val heading = view.findViewById<TextView>(R.id.title_tv)
        val description = view.findViewById<TextView>(R.id.description_tv)

        heading.text = getString(R.string.live_classes)
        description.text = liveCard.eligibilityText
        if(liveCard.showRechargeButton == 1) {
            rechargeAction.text = getString(R.string.recharge_now)
            closeButton.text = getString(R.string.do_it_later)
            closeButton.visibility = View.VISIBLE
            rechargeAction.visibility = View.VISIBLE
        }
        else {
            rechargeAction.text = getString(R.string.ok)
            closeButton.visibility = View.GONE
            rechargeAction.visibility = View.VISIBLE
        }
        closeButton.setOnClickListener { onBottomSheetCloseClick(bottomSheetDialog, it) }
        rechargeAction.setOnClickListener { onRechargeClick(liveCard, bottomSheetDialog, it) }
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()
    }

    /**
     * Passes the session fields through as intent extras for the go-live screen; it is started
     * without expecting a result.
     */
    override fun startLiveClass(liveSession: LiveSession, rechargeNow: Boolean) {
        val intent = Intent(requireContext(), GoLiveActivity::class.java).apply {
            putExtra("EXTRA_USER_ID", liveSession.uid)
            putExtra("EXTRA_CHANNEL_NAME", liveSession.channelName)
            putExtra("EXTRA_APP_ID", liveSession.appId)
            putExtra("EXTRA_RTC_TOKEN", liveSession.agoraId)
            putExtra("EXTRA_RTM_TOKEN", liveSession.chatId)
            putExtra("EXTRA_TITLE", liveSession.title)
            putExtra("EXTRA_NAME", liveSession.tutorName)
            putExtra("EXTRA_DURATION", liveSession.expectedDuration)
            putExtra("EXTRA_LIVE_SESSION_ID", liveSession.liveSessionId)
            putExtra("EXTRA_ENTITY_TYPE", liveSession.entityType)
            putExtra("EXTRA_ENTITY_ID", liveSession.entityId)
            putExtra("EXTRA_CAMERA_PROFILE_MOBILE", liveSession.cameraProfileMobile)
            putExtra("EXTRA_LOW_QUALITY", liveSession.lowQuality)
            putExtra("EXTRA_ORIENTATION_MODE", liveSession.orientationMode)
            putExtra("EXTRA_IS_LIVE_PRO", liveSession.showVideo)
            putExtra("EXTRA_SHOW_ASPECT_RATIO", liveSession.showAspectRatio)
            putExtra("EXTRA_SHOW_FACE_DETECTION", liveSession.showFaceDetection)
        }
        startActivity(intent)

    }

    /**
     * True when the swipe layout exists and is not refreshing; it does not read the value given to
     * setDataLoaded.
     */
    fun isDataLoaded(): Boolean {
        return view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout) != null
                && !view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing
    }

    /**
     * Fills a resale-pricing sheet into bottomSheetDialog without showing it; the description
     * block is hidden when there is no description.
     */
    private fun showResalePricing(resalePricingModel: ResalePricingModel) {
        bottomSheetDialog = BottomSheetDialog(requireActivity())
        val dialogView = layoutInflater.inflate(R.layout.layout_bottom_sheet_resale_pricing, null)
        val tvPrice = dialogView.findViewById<TextView>(R.id.tv_price)
        tvPrice.text = String.format("%s %s/-", resources.getString(R.string.rupee_symbol), resalePricingModel.minPrice)
        val tvDiscount = dialogView.findViewById<TextView>(R.id.tv_discount)
        tvDiscount.text = String.format("%s%%", resalePricingModel.priceShare)
        if (!TextUtils.isEmpty(resalePricingModel.description)) {
            dialogView.findViewById<LinearLayout>(R.id.ll_discount_price_info).visibility = View.VISIBLE
            val tvPriceInfo = dialogView.findViewById<TextView>(R.id.tv_discount_price_info)
            tvPriceInfo.text = resalePricingModel.description
        } else
            dialogView.findViewById<LinearLayout>(R.id.ll_discount_price_info).visibility = View.GONE
        dialogView.findViewById<TextView>(R.id.btn_done).setOnClickListener { dismissBottomSheet(it) }
        bottomSheetDialog?.setContentView(dialogView)
    }

    /**
     * Opens the upcoming-live sheet and creates the lateinit progress bar and adapter that
     * updateUpcomingLives needs. The other-faculty switch shows only to owners whose course has
     * co-owners. The adapter starts with the presenter's cached list, the first page loads at
     * once, and later pages load at the end of the list while the presenter is idle and has more.
     */
    private fun showUpcomingLiveSheet() {
        val activity = activity ?: return
        bottomSheetDialog = BottomSheetDialog(activity)
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_upcoming_list_new, null)
        val title = view.findViewById<TextView>(R.id.tv_upcoming_live_main_title)
        val otherFacultyLayout = view.findViewById<LinearLayout>(R.id.ll_show_other_faculty)
        val switch = view.findViewById<SwitchCompat>(R.id.sb_other_faculty)
        val close = view.findViewById<ImageView>(R.id.iv_close_upcoming)
        upcomingProgressBar = view.findViewById(R.id.upcoming_progress_bar)
        val upcoming_rv = view.findViewById<RecyclerView>(R.id.rv_upcoming_live)
        upcoming_rv.layoutManager = LinearLayoutManager(activity)
        upcoming_rv.itemAnimator = DefaultItemAnimator()
        val coOwnerList = overViewModel?.overViewCourseModel?.coownerList
        coOwnerList?.also { otherFacultyLayout.visibility = CommonUtils.getVisibility(presenter.isOwner() && !coOwnerList.isEmpty()) }
        switch.setOnCheckedChangeListener { buttonView, isChecked -> onUpcomingToggle(buttonView, isChecked) }
        upcomingBottomSheetLiveAdapter = UpcomingLiveAdapter(this, presenter.getDataSource().getUpcomingList())
        upcoming_rv.adapter = upcomingBottomSheetLiveAdapter
        upcomingProgressBar.visibility = View.VISIBLE
        presenter.loadUpcomingLive(true, courseId, switch.isChecked)
        upcoming_rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                if (last + 1 == recyclerView.adapter?.itemCount && !presenter.isLoading() && presenter.hasMoreItems())
                    presenter.loadUpcomingLive(false, courseId, switch.isChecked)
            }
        })
        close.setOnClickListener { dismissBottomSheet(it) }
        bottomSheetDialog?.setContentView(view)
        bottomSheetDialog?.show()
    }

    override fun stopRefreshing() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
    }

    /**
     * An optional action name is logged first, with errors swallowed. The user is then always
     * routed to the login and registration deeplink with its fixed parameter.
     */
    private fun openDeeplink(shareActionName: String?) {
        if (shareActionName != null) {
            try {
                Analytics.trackEvent(requireContext(), HashMap<String, Any?>().apply {
                    put("ACTION", shareActionName)
                })
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
        val deeplinkModel = DeeplinkModel()
        deeplinkModel.screen = "UTIL_LOGIN_REGISTRATION"
        deeplinkModel.paramOne = "level_0"
        DeeplinkHandler.handle(requireContext(), deeplinkModel, null)
    }

    /**
     * Builds the reseller coupon sheet once from onViewReady. After setContentView the layout's
     * parent is the sheet container, which is made transparent and whose behaviour starts hidden.
     * The list holds fixed sample items, and the close image dismisses the dialog.
     */
    fun cancelledDialogue() {
        cancelDialog = BottomSheetDialog(requireContext())
        rootView = layoutInflater.inflate(R.layout.reseller_coupons, null)
        cancelDialog?.setContentView(rootView!!)
        val bottomSheet: View = rootView?.parent as View
        bottomSheet.setBackgroundColor(Color.TRANSPARENT)
        val rvAvailCoupons = bottomSheet.findViewById<RecyclerView>(R.id.recycler_reseller_availableCoupons)
        rvAvailCoupons?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Fixed sample coupons shown in the sheet
        val sampleList = ArrayList<CouponItem>()
        sampleList.add(CouponItem("20% off upto  ₹ 2,000", "NEW20"))
        sampleList.add(CouponItem("30% off upto  ₹ 1,000", "PHY30"))
        sampleList.add(CouponItem("Flat  ₹ 200 off", "GRAB200"))
        sampleList.add(CouponItem("20% off upto  ₹ 2,000", "NEW20"))
        sampleList.add(CouponItem("20% off upto  ₹ 2,000", "NEW20"))
        sampleList.add(CouponItem("20% off upto  ₹ 2,000", "NEW20"))
        sampleList.add(CouponItem("20% off upto  ₹ 2,000", "NEW20"))

        if (rvAvailCoupons != null) {
            rvAvailCoupons.adapter = CouponListAdapter(sampleList)
        }

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)

        val ivCancel = bottomSheet.findViewById<View>(R.id.button) as ImageView
        ivCancel.setOnClickListener { view -> dismissCancelDialog(view) }
    }

    /**
     * Fills or hides the third live card. Its CTA button follows the CTA deeplink, and the
     * container click goes to onLiveCardCtaClicked.
     */
    fun showLiveCard(liveCard: BatchDetailsModel.LiveCard?) {
        if (liveCard != null) {
            view!!.findViewById<View>(R.id.ll_zoom_live_new).visibility = View.VISIBLE
            val ivThumbnail = view!!.findViewById<View>(R.id.ll_zoom_live_new).findViewById<ImageView>(R.id.iv_thumbnail_zoom)
            val tvZoomText = view!!.findViewById<View>(R.id.ll_zoom_live_new).findViewById<TextView>(R.id.tv_zoom_text)
            val tvStartZoomClass = view!!.findViewById<View>(R.id.ll_zoom_live_new).findViewById<TextView>(R.id.tv_start_zoom)

            if (!TextUtils.isEmpty(liveCard.imageUrl)) {
                ivThumbnail.visibility = View.VISIBLE
                val fallbackDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_go_live)
                ImageUtils.loadImage(ivThumbnail, liveCard.imageUrl, fallbackDrawable)
            } else {
                ivThumbnail.visibility = View.GONE
            }

            if (liveCard.cta != null) {
                if (!TextUtils.isEmpty(liveCard.cta.text)) {
                    tvStartZoomClass.visibility = View.VISIBLE
                    tvStartZoomClass.text = liveCard.cta.text
                }
                tvStartZoomClass.setOnClickListener { view -> onLiveCardClicked(liveCard, view) }
            } else {
                tvStartZoomClass.visibility = View.GONE
            }

            view!!.findViewById<View>(R.id.ll_zoom_live).setOnClickListener { view ->
                onLiveCardCtaClicked(liveCard, view) }
        } else {
            view!!.findViewById<View>(R.id.ll_zoom_live_new).visibility = View.GONE
        }
    }

    /**
     * Native tests open the instructions screen under request 69 and other tests the web screen
     * under request 70. onActivityResult has no branch for either code, so returning does not
     * reload the overview.
     */
    fun startTest(testBaseModel: ContentBaseModel) {
        if (presenter.isAnalyticsEnabled()) {
            AppConstants.logEvent(context, "Test attempted OB")
        }
        if (testBaseModel.isTestNative == AppConstants.YesNo.YES.value) {
            startActivityForResult(
                Intent(context, InstructionsActivity::class.java)
                    .putExtra("PARAM_TEST_ID", testBaseModel.testId)
                    .putExtra("PARAM_CMS_ACT", testBaseModel.cmsAccessToken),
                69
            )
        } else {
            startActivityForResult(
                Intent(context, CMSWebviewActivity::class.java)
                    .putExtra("PARAM_CMS_URL", testBaseModel.testUrl),
                70
            )
        }
    }

    /**
     * Opens test stats with the course, test and content ids. The emblem is passed only when it is
     * Parcelable, and a null extra otherwise.
     */
    fun openTestStats(testBaseModel: ContentBaseModel) {
        startActivity(
            Intent(context, StoreTestStatsActivity::class.java)
                .putExtra("PARAM_COURSE_ID", courseId)
                .putExtra("PARAM_BATCH_TEST_ID", testBaseModel.testId)
                .putExtra("PARAM_CONTENT_ID", testBaseModel.id)
                .putExtra("PARAM_TEST_NAME", testBaseModel.name)
                .putExtra("PARAM_NO_OF_ATTEMPTS", testBaseModel.numberOfAttemptsRemaining)
                .putExtra("IS_SUBJECTIVE_TEST", ContentUtils.isSubjectiveTest(testBaseModel.typeOfTest))
                .putExtra("PARAM_EMBLEM", testBaseModel.emblem as? Parcelable)
        )
    }

    /**
     * The first matching branch wins. OK from the faculties (112) or live screen (104) reloads. OK
     * from the address screen stores ADDRESS_ID and reloads. OK from the buy-flow address screen
     * (123) stores it and continues checkout with showSignUp as the course type. A cancel from
     * either address screen reloads.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == 112 && resultCode == Activity.RESULT_OK ->
                fetchOverview()
            requestCode == 104 && resultCode == Activity.RESULT_OK -> fetchOverview()
            requestCode == REQUEST_ADD_ADDRESS && resultCode == Activity.RESULT_OK -> {
                addressType = data?.getIntExtra("ADDRESS_ID", -1)
                fetchOverview()
            }
            requestCode == 123 && resultCode == Activity.RESULT_OK -> {
                addressType = data?.getIntExtra("ADDRESS_ID", -1)
                onCheckoutClicked(overViewModel?.overViewCourseModel?.metadata?.showSignUp ?: -1, false)
            }
            (requestCode == REQUEST_ADD_ADDRESS || requestCode == 123) && resultCode == Activity.RESULT_CANCELED -> fetchOverview()
        }
    }

    /**
     * The host must implement OverviewListener; any other context throws RuntimeException here,
     * before the fragment can use it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OverviewListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_online_overview, container, false)
        initViews(view)
        return view
    }

    /**
     * The presenter is detached and the subscriptions disposed before the base class finishes, so
     * late socket or bus events no longer reach this fragment.
     */
    override fun onDestroy() {
        presenter.onDetach()
        disposables?.dispose()
        super.onDestroy()
    }

    /**
     * Marks the pause so onResume reloads, and stops the shimmer while the screen is hidden.
     */
    override fun onPause() {
        wasPaused = true
        view!!.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
        super.onPause()
    }

    /**
     * Reloads only when a pause came first, so the first resume after creation adds no extra
     * request.
     */
    override fun onResume() {
        super.onResume()
        if (wasPaused)
            refreshCourse()
        wasPaused = false
        view!!.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).startShimmer()
    }

    /**
     * Applies a coupon only when it has both a code and a redeem id, passing the coupon's own
     * redeem id where other paths pass batchCode.
     */
    override fun applyCouponFromModel(couponsModel: CouponsModel) {
        if (couponsModel.coupon != null && couponsModel.coupon?.code != null && couponsModel.coupon?.redeemId != null)
            presenter.applyCoupon(couponsModel.coupon?.code.toString(), courseId, couponsModel.coupon?.redeemId!!)
    }

    /**
     * Opens the live classes screen under request 104, then closes liveDialog if it is showing; an
     * error while closing is only printed.
     */
    override fun onUpcomingLiveClicked(upcomingLiveModel: UpcomingLiveModel, position: Int) {
        startActivityForResult(
            AgoraLiveClassesActivity.createIntent(this.requireContext(), AppConstants.CourseType.MULTIPLE_COURSE.value.toString(), upcomingLiveModel.id.toString(),
                (upcomingLiveModel.liveCard?.isAgora != null && upcomingLiveModel.liveCard?.isAgora?.toInt() != 0)), 104
        )
        try {
            if (liveDialog != null) {
                if (liveDialog?.isShowing == true) {
                    liveDialog?.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets up the views and elements for the view.
     *
     * @param view - view of the fragment
     */
    override fun onViewReady(view: View) {
        // Must run first: every call below that uses courseId, directly or through later
        // callbacks, needs the argument, and getInt gives 0 when it is absent.
        courseId = requireArguments().getInt("PARAM_COURSE_ID")
        cancelledDialogue()
        searchSubject = PublishSubject.create()
        disposables = CompositeDisposable()
        // Socket events are received on an IO thread and handled on the main thread; errors are
        // dropped so the stream keeps running.
        disposables?.add((getAppInstance() as ClassplusApplication).socketEvents()
            .toObservable().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ event -> onSocketEvent(event) }, { e -> onErrorIgnored(e) })
        )

        // Bus events follow the same threading and reach onRxEvent, where only BooleanEvent has an
        // effect.
        disposables?.add((getAppInstance() as ClassplusApplication).rxBus.toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ o -> onRxEvent(o) }, { e -> onErrorNoOp(e) })
        )

        // listener!! depends on onAttach having set the host, which Android guarantees before the
        // view is created.
        listener!!.hideLoading()
        setupFooterRecyclerView()
        this.view!!.findViewById<RecyclerView>(R.id.rv_faculties).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        this.view!!.findViewById<View>(R.id.tv_view_all_faculties).setOnClickListener { view ->
            onFacultiesClick(this, view) }
        facultyAdapter = FacultyAdapter(this)
        this.view?.findViewById<RecyclerView>(R.id.rv_faculties)?.adapter = facultyAdapter
        // The tab layout follows the upcoming pager, and the adapter set right after provides the
        // pages.
        this.view?.findViewById<TabLayout>(R.id.upcoming_tab_layout)?.setupWithViewPager(this.view?.findViewById(R.id.upcoming_view_pager), true)
        contentAdapter = LiveActionListenerHolder(requireContext(), this, presenter.getDataManager().getUserId())
        this.view?.findViewById<HeightWrappingViewPager>(R.id.upcoming_view_pager)?.adapter = contentAdapter
        this.view!!.findViewById<TextView>(R.id.tv_view_more_upcoming).setOnClickListener { view ->
            showUpcomingLiveSheet() }
        clickSource = activity?.intent?.getStringExtra("PARAM_CLICKED_SOURCE")


        this.view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener { refreshCourse() }
        this.view!!.findViewById<TextView>(R.id.tv_change_delivery).setOnClickListener { view ->
            onEditAddressClick(view) }

        this.view!!.findViewById<LinearLayout>(R.id.ll_state_selection).setOnClickListener { view ->
            onAddressClicked(view) }
    }

    /**
     * Sets the app-wide secured-download flag (-1 when missing) and download mode 2 first. With
     * continueDownload, a confirmation dialog offers to cancel, and the presenter cancels only
     * when a download folder exists. Otherwise the outcome depends on whether the tracker holds
     * the URL and on the presenter's status for the content id.
     */
    override fun startDownload(contentItem: ContentBaseModel, continueDownload: Boolean) {

        val application =
            activity?.application as ClassplusApplication
        val filePath = application.getDownloadFolder(true)

        (getAppInstance() as ClassplusApplication).setSecuredDownloads(contentItem.securedDownloads ?: -1)
        (getAppInstance() as ClassplusApplication).setDownloadMode(2)

        val contentId = contentItem.id

        if (continueDownload) {
            val confirmDialogFragment = ConfirmationDialog.newInstance(getString(R.string.no), getString(R.string.yes), getString(R.string.are_you_sure_wanna_cancel_offline_download), null)
            confirmDialogFragment.setListener(object : ConfirmationDialog.OptionClickListener {
                override fun onPositiveOptionClick() {
                    filePath?.let {
                        presenter.cancelDownload(contentId.toString(),
                            contentItem,
                            courseId,
                            it,
                            continueDownload)
                    }
                }

                override fun onNegativeOptionClick() {
                    // do nothing
                }
            })
            confirmDialogFragment.show(childFragmentManager, "DD")
        } else {
            // Not stored and status -1: the record is recreated and the download starts. Stored
            // and status -1: the record is saved with status 3. Not stored and status 3: recreated
            // and started again. Status 0: saved and started. Any other combination does nothing.
            if (downloadTracker?.isDownloaded(Uri.parse(contentItem.url)) == false &&
                presenter.getDownloadStatus(contentId.toString()) == -1
            ) {

                presenter.deleteDownload(contentId.toString())
                presenter.saveDownload(contentItem, courseId)
                downloadTracker?.download(
                    childFragmentManager,
                    contentItem.name,
                    Uri.parse(contentItem.url), ".m3u8", filePath, false, contentItem.host
                )
            } else if (downloadTracker?.isDownloaded(Uri.parse(contentItem.url)) == true &&
                presenter.getDownloadStatus(contentId.toString()) == -1
            ) {

                contentItem.status = 3
                presenter.saveDownload(contentItem, courseId)
            } else if (downloadTracker?.isDownloaded(Uri.parse(contentItem.url)) == false &&
                presenter.getDownloadStatus(contentId.toString()) == 3
            ) {

                presenter.deleteDownload(contentId.toString())
                presenter.saveDownload(contentItem, courseId)
                downloadTracker?.download(
                    childFragmentManager,
                    contentItem.name,
                    Uri.parse(contentItem.url), ".m3u8", filePath, false, contentItem.host
                )
            } else if (presenter.getDownloadStatus(contentId.toString()) == 0) {

                presenter.saveDownload(contentItem, courseId)
                downloadTracker?.download(
                    childFragmentManager,
                    contentItem.name,
                    Uri.parse(contentItem.url), ".m3u8", filePath, false, contentItem.host
                )
            }
        }
    }

    /**
     * Opens the free-content folder (folder -1, free flag 1) with the displayed course name and
     * the host's getCourseId value as the amount.
     */
    override fun openFreeContent() {
        val intent = Intent(requireContext(), ContentActivity::class.java)
        intent.putExtra("PARAM_COURSE_NAME", view!!.findViewById<TextView>(R.id.tv_course_name).text)
        intent.putExtra("PARAM_COURSE_ID", courseId)
        intent.putExtra("PARAM_FOLDER_ID", -1)
        intent.putExtra("PARAM_IS_FREE_CONTENT", 1)
        intent.putExtra("PARAM_AMOUNT", listener?.getCourseId())
        startActivity(intent)
    }

    override fun onContentAdded(contentBaseModel: ContentBaseModel) {
    }

    override fun onContentRemoved(contentBaseModel: ContentBaseModel) {
    }

    /**
     * Passes a course update from the presenter to the footer list at the given position.
     */
    override fun updateCourseItem(position: Int, courseList: CourseListModel.CourseList) {
        footerAdapter?.updateCourseItem(position,courseList)
    }

    /**
     * Follows the live card's CTA deeplink when present; otherwise the tap does nothing.
     */
    override fun openLiveDeeplink(upcomingLiveModel: UpcomingLiveModel, position: Int) {
        if (upcomingLiveModel.liveCard?.cta?.deeplink != null) {
            DeeplinkHandler.handle(
                requireContext(),
                upcomingLiveModel.liveCard?.cta?.deeplink!!,
                null
            )
        }
    }

    /**
     * Same last-entry rule as the other price lists: the last price detail becomes the
     * amount-payable line and the rest go to the adapter. A null price list changes nothing.
     */
    override fun showCoupons(couponsModel: CouponsModel) {
        val couponPriceDetails = ArrayList<CouponPriceDetail>()
        couponsModel.priceDetails?.let {
            for (i in 0 until it.size - 1) {
                couponPriceDetails.add(it[i])
            }

            // The last entry holds the total amount payable.
            val priceDetailTotal = it[it.size - 1]

            view?.findViewById<TextView>(R.id.tvStudentAmountPayable)!!.text = priceDetailTotal.label
            view?.findViewById<TextView>(R.id.tvStudentAmountPayableAmount)!!.text = priceDetailTotal.value

            priceDetailsAdapter?.updateList(couponPriceDetails)
        }
    }

    // Either starts a new attempt or shows the result of a previous one.
    fun handleTestClick(model: ContentBaseModel, fromOverview: Boolean) {
        // With totalAttempts -1, no score starts the test and any score opens stats. With fewer
        // attempts remaining than the total, tutors start the test and students see stats.
        // Otherwise the test starts. Example: total 3 with 1 remaining gives a student stats; 3
        // remaining starts the test.
        if (model.totalAttempts == -1) {
            if (model.scoredMarks == null) {
                startTest(model)
            } else {
                openTestStats(model)
            }
        } else if (model.numberOfAttemptsRemaining < model.totalAttempts) {
            if (presenter.isTutor()) {
                startTest(model)
            } else {
                openTestStats(model)
            }
        } else {
            startTest(model)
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
        // The source type is set on the model before it is passed to the player screens.
        contentBaseModel.sourceType = SourceTypeUtils.toSourceType(AnalyticsHelper.SourceType.COURSE.value)
        if (presenter.isTutor()) {
            AnalyticsHelper.trackTutorEvent(context, "Video Clicked")
        } else {
            AnalyticsHelper.trackEvent(context, "Video Clicked")
        }
        if (presenter.isStudent()) {
            AnalyticsHelper.trackEvent(context, "Video play student")
        }
        // YouTube videos open PlayVideoActivity with the id taken from the URL. Hosted and all
        // other videos open the player under request 71 with the course id set on the model.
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
            contentBaseModel.courseId = courseId
            startActivityForResult(
                OnlineExoPlayerActivity.createIntent(requireContext(), contentBaseModel, 1),
                71
            )
        } else {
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

    companion object {
        /**
         * The address request code is shared by the add and edit address screens, so
         * onActivityResult treats their results the same way.
         */
        const val REQUEST_ADD_ADDRESS = 122
        const val COURSE_PERMISSIONS_REQ_CODE = 12323

        /**
         * Only the course id goes into the arguments; onViewReady reads it back under
         * PARAM_COURSE_ID.
         */
        @JvmStatic
        fun newInstance(courseId: Int, isFromContent: Boolean): CourseOverviewFragment {
            val bundle = Bundle()
            bundle.putInt("PARAM_COURSE_ID", courseId)
            return CourseOverviewFragment().apply { arguments = bundle }
        }

        /**
         * Logs the click with the applied code, then reloads the first coupon page and shows
         * couponDialog, which is null for tutors.
         */
        private fun onAnotherCouponClick(
            fragment: CourseOverviewFragment,
            it: View?,
        ) {
            try {
                val map = HashMap<String, Any>()
                map["ACTION"] = "Coupon code another click"
                map["couponCode"] = fragment.appliedCouponCode.toString()
                // Tracked once, through the nullable context, so a detached fragment skips the
                // event but still fetches coupons below.
                fragment.context?.let { context ->
                    Analytics.trackEvent(context, map)
                }
            } catch (e: Exception) {
            }
            fragment.presenter.loadCoupons(true, fragment.courseId)
            fragment.couponDialog?.show()
        }

        /**
         * Eligible users follow cta1's deeplink, when there is one. Anyone else gets the purchase
         * sheet, which offers recharge when the card allows it.
         */
        private fun onCta1Click(
            liveCard: BatchDetailsModel.LiveCard,
            fragment: CourseOverviewFragment,
            it: View?,
        ) {
            if (CommonUtils.isTrue(liveCard.isLiveClassEligible)) {
                liveCard.cta1.deeplink?.let { deeplink ->
                    DeeplinkHandler.handle(
                        fragment.requireContext(),
                        deeplink,
                        null,
                    )
                }
            } else {
                fragment.showLiveCardPurchaseSheet(liveCard)
            }
        }

        /**
         * Shows whatever sheet bottomSheetDialog holds: pricing breakup, resale pricing or a later
         * sheet, depending on what was built last.
         */
        private fun onHelpClick(
            fragment: CourseOverviewFragment,
            it: View?,
        ) {
            fragment.bottomSheetDialog?.show()
        }

        private fun onHelpTextClick(
            fragment: CourseOverviewFragment,
            it: View?,
        ) {
            fragment.bottomSheetDialog?.show()
        }

        /**
         * Logs the receipt click with the course status, then lets downloadReceipt handle the
         * empty-URL and permission cases.
         */
        private fun onReceiptClick(
            fragment: CourseOverviewFragment,
            overViewModel: GetOverviewModel.OverViewModel,
            clickedView: View,
        ) {
            val map = HashMap<String, Any>()
            map["courseId"] = fragment.courseId
            map["courseName"] = overViewModel.overViewCourseModel?.details?.name.toString()
            fragment.getCourseStatus()?.let { map["courseStatus"] = it }
            Analytics.trackReceiptEvent(fragment.requireActivity(), map)
            val receiptUrl =
                overViewModel.overViewCourseModel?.paymentSummary?.receiptUrl
            fragment.downloadReceipt(receiptUrl)
        }

        private fun onCta2Click(
            liveCard: BatchDetailsModel.LiveCard,
            fragment: CourseOverviewFragment,
            it: View?,
        ) {
            if (CommonUtils.isTrue(liveCard.isLiveClassEligible)) {
                liveCard.cta2.deeplink?.let { deeplink ->
                    DeeplinkHandler.handle(
                        fragment.requireContext(),
                        deeplink,
                        null,
                    )
                }
            } else {
                fragment.showLiveCardPurchaseSheet(liveCard)
            }
        }

        private fun onTalkToTutorClick(
            signUpRequired: Int,
            fragment: CourseOverviewFragment,
            overViewModel: GetOverviewModel.OverViewModel,
            selectedTutor: UserBaseModel?,
            it: View?,
        ) {
            // When signUpRequired counts as true, this opens a deeplink and returns; the
            // analytics event, the permission check and the chat launch below run only in the else
            // branch.
            if (CommonUtils.isTrue(signUpRequired)) {
                fragment.openDeeplink("Talk to tutor")
            } else {
                val map = HashMap<String, Any>()
                map["ACTION"] = "Talk to tutor"
                map["courseId"] = fragment.courseId.toString()
                map["courseName"] = overViewModel.overViewCourseModel?.details?.name.toString()
                fragment.getCourseStatus()?.let { map["courseStatus"] = it }
                Analytics.trackTalkToTutorEvent(fragment.requireContext(), map)
                // Chat needs both storage and camera permission. Without them, request 1 asks for
                // both, and a grant clicks the chat row again to repeat this path.
                if (fragment.hasPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    )
                    && fragment.hasPermission(Manifest.permission.CAMERA)
                ) {
                    fragment.startActivity(
                        Intent(
                            fragment.requireContext(),
                            ChatWindowActivity::class.java,
                        )
                            .putExtra(
                                "Participant_Parcel",
                                DbParticipant().apply {
                                    name = selectedTutor!!.name
                                    userId = selectedTutor.id
                                    imageUrl = selectedTutor.imageUrl
                                },
                            )
                            .putExtra(
                                "CONVERSATION_SOURCE",
                                3,
                            )
                            .putExtra(
                                "CONVERSATION_SOURCE_ID",
                                fragment.courseId,
                            ),
                    )
                } else {
                    val permissions = fragment.presenter.getPermissionRequests(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    )
                    fragment.requestPermissions(1, *permissions)
                }
            }
        }

        private fun onDismissDialogClick(
            fragment: CourseOverviewFragment,
            it: View?,
        ) {
            fragment.couponDialog?.dismiss()
        }

        /**
         * Chooses an action by comparing the link's current text, ignoring case, with the apply
         * and remove strings; other text does nothing. Apply sends the typed code as entered with
         * courseId and batchCode, then shows it in upper case with the cursor at the end. Example:
         * save10 is sent as save10 and then shown as SAVE10. A blank input shows a prompt instead.
         * Remove needs both the label code and the redeem id.
         */
        private fun onApplyCouponClick(
            actionView: TextView,
            fragment: CourseOverviewFragment,
            coupon: CourseCouponsModel,
            it: View?,
        ) {
            val actionText = actionView.text.toString()
            when {
                actionText.equals(
                    fragment.getString(R.string.apply_caps),
                    true,
                ) -> {
                    try {
                        val map = HashMap<String, Any>()
                        map["ACTION"] = "Coupon code apply"
                        map["couponCode"] = coupon.data?.label?.code.toString()
                        Analytics.trackEvent(fragment.requireActivity(), map)
                    } catch (e: Exception) {
                    }
                    if (!fragment.couponCodeInput?.text.toString().isBlank()) {
                        fragment.presenter.applyCoupon(
                            fragment.couponCodeInput?.text.toString(),
                            fragment.courseId,
                            fragment.batchCode,
                        )
                        fragment.couponCodeInput?.setText(
                            fragment.couponCodeInput?.text.toString()
                                .uppercase(Locale.getDefault()),
                        )
                        fragment.couponCodeInput?.setSelection(
                            fragment.couponCodeInput?.text.toString().length,
                        )
                    } else {
                        fragment.showMessage(
                            fragment.getString(R.string.enter_coupon_code),
                        )
                    }
                }

                actionText.equals(
                    fragment.getString(R.string.remove_caps),
                    true,
                ) -> {
                    try {
                        val map = HashMap<String, Any>()
                        map["ACTION"] = "Coupon code remove"
                        map["couponCode"] = coupon.data?.label?.code.toString()
                        Analytics.trackEvent(fragment.requireActivity(), map)
                    } catch (e: Exception) {
                    }
                    coupon.data?.label?.let { label ->
                        if (label.code != null && label.redeemId != null) {
                            fragment.presenter.reverseRedeem(label.code!!, label.redeemId!!)
                            fragment.couponCodeInput?.setText(
                                fragment.couponCodeInput?.text.toString()
                                    .uppercase(Locale.getDefault()),
                            )
                            fragment.couponCodeInput?.setSelection(
                                fragment.couponCodeInput?.text.toString().length,
                            )
                        }
                    }
                }
            }
        }

        /**
         * Remove text reverses the coupon whose text and redeem id are both present. Any other
         * text, including the default apply text, reloads the first coupon page and shows
         * couponDialog.
         */
        private fun onCouponActionClick(
            actionText: String,
            fragment: CourseOverviewFragment,
            couponModel: CouponLabelModel?,
            it: View?,
        ) {
            when {
                actionText.equals(
                    fragment.getString(R.string.remove_caps),
                    true,
                ) -> {
                    try {
                        val map = HashMap<String, Any>()
                        map["ACTION"] = "Coupon code remove"
                        Analytics.trackEvent(fragment.requireActivity(), map)
                    } catch (e: Exception) {
                    }
                    if (couponModel?.text != null && couponModel.redeemId != null) {
                        fragment.presenter.reverseRedeem(
                            couponModel.text!!,
                            couponModel.redeemId!!,
                        )
                    }
                }

                else -> {
                    try {
                        val map = HashMap<String, Any>()
                        map["ACTION"] = "Coupon code View all"
                        Analytics.trackEvent(fragment.requireActivity(), map)
                    } catch (e: Exception) {
                    }
                    fragment.presenter.loadCoupons(
                        true,
                        fragment.courseId,
                    )
                    fragment.couponDialog?.show()
                }
            }
        }

        /**
         * Request 112 makes onActivityResult reload the overview when the faculties screen returns
         * OK.
         */
        private fun onFacultiesClick(
            fragment: CourseOverviewFragment,
            it: View?,
        ) {
            fragment.startActivityForResult(
                Intent(fragment.context, StoreFacultiesActivity::class.java)
                    .apply {
                        putExtra("param_course_id", fragment.courseId)
                    },
                112,
            )
        }

        private fun onDismissSheetClick(
            fragment: CourseOverviewFragment,
            it: View?,
        ) {
            fragment.getAvailableCouponsDialog()?.dismiss()
        }

        /**
         * When toShowShareObjects holds, the social links go to the host and nothing is shared
         * here. Otherwise the share is logged by role and sent with the model's own share URL
         * rather than copyText.
         */
        private fun onShareClick(
            overViewModel: GetOverviewModel.OverViewModel?,
            fragment: CourseOverviewFragment,
            it: View?,
        ) {
            if (
                CommonUtils.isTrue(overViewModel?.overViewCourseModel?.metadata?.toShowShareObjects)
            ) {
                overViewModel
                    ?.overViewCourseModel
                    ?.socialLinks
                    ?.let { socialLinks ->
                        fragment.listener?.onSocialLinksLoaded(socialLinks)
                    }
            } else {
                if (fragment.presenter.isStudent()) {
                    AppConstants.trackStudentEvent(
                        fragment.requireContext(),
                        "Share course click student",
                    )
                } else if (fragment.presenter.isTutor()) {
                    AppConstants.trackTutorEvent(
                        fragment.requireContext(),
                        "Share course click tutor",
                    )
                }
                val map = HashMap<String, Any>()
                map["shareFrom"] = "WhatsApp Share"
                map["courseId"] = fragment.courseId
                map["courseName"] = overViewModel?.overViewCourseModel?.details?.name.toString()
                fragment.getCourseStatus()?.let { map["courseStatus"] = it }
                Analytics.trackShareEvent(fragment.requireActivity(), map)
                ChatTimeFormatter.getInstance().shareCourse(
                    fragment.shareAllowed,
                    overViewModel?.overViewCourseModel?.details?.name,
                    overViewModel?.overViewCourseModel?.details?.shareUrl,
                    fragment.requireContext(),
                )
            }
        }

        /**
         * Runs from the delayed post in bindLiveStream once the scheduled time has come. Both
         * views become visible, and the texts change to join for students and go live for tutors.
         * Users of neither role keep the old texts.
         */
        private fun updateJoinButtons(
            goLiveView: TextView,
            liveTextView: TextView,
            fragment: CourseOverviewFragment,
        ) {
            goLiveView.visibility = View.VISIBLE
            liveTextView.visibility = View.VISIBLE
            when {
                fragment.presenter.isStudent() -> {
                    goLiveView.text =
                        fragment.getString(R.string.join_now).uppercase(Locale.getDefault())
                    liveTextView.text = fragment.getString(R.string.click_on_join_now)
                }

                fragment.presenter.isTutor() -> {
                    goLiveView.text =
                        fragment.getString(R.string.go_live).uppercase(Locale.getDefault())
                    liveTextView.text = fragment.getString(R.string.click_on_go_live)
                }
            }
        }

        /**
         * Both stream error handlers do nothing; they exist so that subscribe has an error
         * consumer.
         */
        private val onErrorNoOp: (Throwable) -> Unit = {}
        private val onErrorIgnored: (Throwable) -> Unit = {}

        /**
         * Toggles the description first and then sets the link text from the new trimmed state;
         * nothing happens without the view.
         */
        private fun onReadMoreClick(hasAccess: Int, fragment: CourseOverviewFragment, it: View?) {
            val description = fragment.view?.findViewById<ExpandableTextView>(R.id.tv_course_desc) ?: return
            description.toggle()
            (it as? TextView)?.text = fragment.getString(if (description.isTrimmed()) R.string.read_more else R.string.read_less)
        }

        private fun onEnrollNowClick(hasAccess: Int, fragment: CourseOverviewFragment, it: View?) {
            onAllContentClick(hasAccess, fragment, fragment.overViewModel, it)
        }

        /**
         * Sign-up-required users go to the login deeplink. Everyone else opens the content screen
         * with the course id and name.
         */
        private fun onAllContentClick(hasAccess: Int, fragment: CourseOverviewFragment, models: GetOverviewModel.OverViewModel?, it: View?) {
            if (hasAccess.orFalse()) {
                fragment.openDeeplink("View course content")
            } else {
                fragment.startActivity(Intent(fragment.requireContext(), ContentActivity::class.java)
                    .putExtra("PARAM_COURSE_ID", fragment.courseId)
                    .putExtra("PARAM_COURSE_NAME", models?.overViewCourseModel?.details?.name))
            }
        }

        /**
         * Opens the recipient sheet with the restriction texts and the sampling hint, each of
         * which may be empty; it does nothing when showOverview decided the link is hidden.
         */
        private fun onRestrictionClick(shouldShow: Boolean, sampling: GetOverviewModel.SamplingData?, fragment: CourseOverviewFragment,
                                       restriction: GetOverviewModel.VideoRestrictionModel?, it: View?) {
            if (shouldShow) {
                fragment.showRecipientSheet(restriction?.restrictionTexts.orEmpty(), listOfNotNull(sampling?.hintText))
            }
        }

        /**
         * Shows whatever sheet bottomSheetDialog holds; showOverview sets this click for tutors
         * who have not yet set a price.
         */
        private fun onSetSellingPriceClick(fragment: CourseOverviewFragment, it: View?) {
            fragment.bottomSheetDialog?.show()
        }

        /**
         * Logs the click, then asks the host to update the course status only when the host is
         * OnlineBatchDetailActivity.
         */
        private fun onPublishClick(models: GetOverviewModel.OverViewModel?, fragment: CourseOverviewFragment, it: View?) {
            AppConstants.trackTutorEvent(fragment.context, "Publish course click")
            (fragment.activity as? OnlineBatchDetailActivity)?.updateCourseStatus(1)
        }

        private fun onAddToMyCourseClick(fragment: CourseOverviewFragment, models: GetOverviewModel.OverViewModel?, it: View?) {
            fragment.presenter.addCourseToLibrary(fragment.courseId)
        }

        /**
         * Shares through shareCourse, which sends the stored share URL only when copyText is not
         * empty.
         */
        private fun onRecommendClick(fragment: CourseOverviewFragment, models: GetOverviewModel.OverViewModel?, it: View?) {
            fragment.shareCourse(models?.overViewCourseModel?.details?.name)
        }

        private fun onBottomSheetCloseClick(dialog: BottomSheetDialog, it: View?) {
            dialog.dismiss()
        }
    }
}
