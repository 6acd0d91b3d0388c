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
import app.course.content.CourseDownloadHelper
import app.course.overview.adapters.LiveActionListenerHolder
import app.course.overview.adapters.UpcomingLiveAdapter
import app.ui.datepicker.ChatTimeFormatter
import app.ui.datepicker.AppConstants
import app.ui.datepicker.DeeplinkHandler
import app.data.helpers.Analytics
import app.data.helpers.prefs.PreferenceHelper
import app.data.DataManager
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject

class CourseOverviewFragment :
    BaseFragment(),
    OverviewView,
    CourseDownloadHelper.DownloadCallback,
    CouponsAdapter.CouponCallback,
    CouponInfoAdapter.CourseActionListener,
    FacultyAdapter.FacultyListener,
    LiveActionListenerHolder.ContentCallback,
    UpcomingLiveAdapter.Listener {
    @Inject
    lateinit var presenter: OverviewPresenter<OverviewView>

    @Inject
    lateinit var analyticsHelper: PreferenceHelper

    @Inject
    lateinit var dataManager: DataManager


    private var addressDialog: f.m.a.g.r.a? = null
    private var rootView: View? = null
    private var containerLayout: LinearLayout? = null
    private var titleView: TextView? = null
    private var couponCodeInput: EditText? = null
    private var couponActionView: TextView? = null
    private var appComponent: CoursePageListener? = null
    private var cancelDialog: f.m.a.g.r.a? = null
    private var disposables: j.d.a0.a? = null
    private var searchSubject: j.d.i0.a<String>? = null


    private var courseId: Int = -1
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var isVisible: Boolean = true
    private var courseStatusCode: Int? = null
    private var copyText: String? = null
    private var bottomSheetDialog: f.m.a.g.r.a? = null
    private var overViewModel: GetOverviewModel.OverViewModel? = null
    private var footerAdapter: CourseListPresenter? = null
    private var shareAllowed: Boolean = false
    private var appliedCouponCode: String? = null
    private var batchCode: String? = null

    private var couponStatus: Int = 0
    private var listener: OverviewListener? = null
    private var freeContentExpanded: Boolean = false
    private var selectedContent: ContentBaseModel? = null
    private var liveClassEligible: Boolean? = null
    private var upcomingProgressBar: ProgressBar? = null
    private var sharePresenter: UpcomingLiveAdapter? = null
    private var isLoading: Boolean = false
    private var clickSource: String? = null
    private var addressType: Int? = -1

    private var couponsAdapter: CouponsAdapter? = null
    private var facultyAdapter: FacultyAdapter? = null
    private var contentAdapter: LiveActionListenerHolder? = null
    private var adapter: CourseDownloadHelper? = null
    private var adapter2: CouponInfoAdapter? = null
    private var priceDetailsAdapter: PriceDetailsAdapter? = null
    private var selectedState: GetOverviewModel.States? = null
    private var availableCouponsDialog: f.m.a.g.r.a? = null
    private var pendingFileContent: ContentBaseModel? = null

    // Callbacks to the screen hosting this fragment.
    interface OverviewListener {
        fun onCouponsLoaded()
        fun onActionTriggered(item: String?, isChecked: Boolean)
        fun hideCouponSheet()
        fun hideCouponSection()
        fun hideLoader()
        fun onTabSelected(position: Int, text: String)
        fun onOverviewLoaded(metaData: GetOverviewModel.MetaData?, overviewModel: GetOverviewModel.OverViewModel?)
        fun applyCoupon(couponId: Int?)
        fun onCallRequested(phoneNumber: String)
        fun onAddToMyCourse()
        fun hideLoading()
        fun getCourseId(): Long
        fun onSocialLinksLoaded(socialLinks: GetOverviewModel.SocialLinks?)
        fun onLoadingChanged(isLoading: Boolean)
        fun onCourseClosed()
        fun onCouponApplied(couponCode: String)
        fun onCourseSelected(courseId: Long)
    }

    fun animateRotation(
        view: View,
        animator: ValueAnimator,
    ) {
        // The animator must produce Float values; any other type throws a ClassCastException on
        // this cast.
        view.rotation = animator.animatedValue as Float
    }

    private fun toggleFreeContent(
        isLast: Boolean,
        view: View,
    ) {
        // The free-content list, its arrow and the view-all text are looked up on every call and
        // force-unwrapped, so this must only run while the fragment view exists and the layout
        // holds all three ids.
        if (this.view?.findViewById<RecyclerView>(R.id.rvFreeContent)!!.visibility == View.VISIBLE) {
            // Collapsing turns the arrow back to 0 degrees from its current angle, so a toggle in
            // the middle of an animation continues smoothly instead of jumping.
            animateFloat(
                this.view?.findViewById<View>(R.id.ivFreeContentDropDown)!!,
                this.view?.findViewById<ImageView>(R.id.ivFreeContentDropDown)!!.rotation,
                0f,
            )
            this.view?.findViewById<RecyclerView>(R.id.rvFreeContent)!!.visibility = View.GONE
            // The view-all link is shown or hidden only for the last item; other items leave its
            // state as it was.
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
                this.view?.findViewById<TextView>(R.id.tvViewAllFreeContent)!!.setOnClickListener {
                    onRetryClick(this, it)
                }
            }
        }
    }

    companion object {
        /**
         * Only the course id is written into the arguments under "PARAM_COURSE_ID"; isFromContent
         * is accepted but never stored, so a reader of the arguments cannot recover it.
         */
        fun newInstance(courseId: Int, isFromContent: Boolean): CourseOverviewFragment {
            val bundle = Bundle()
            bundle.putInt("PARAM_COURSE_ID", courseId)
            return CourseOverviewFragment().apply { arguments = bundle }
        }

        private fun onAnotherCouponClick(
            fragment: CourseOverviewFragment,
            it: View?,
        ) {
            try {
                val map = HashMap<String, Any>()
                map["ACTION"] = "Coupon code another click"
                map["couponCode"] = fragment.appliedCouponCode.toString()
                // The same map is tracked twice: once through requireContext, which throws when
                // the fragment is detached, and again through the nullable context. Both calls sit
                // in the try, so a detached fragment skips both events but still fetches coupons
                // below.
                Analytics.trackEvent(fragment.requireContext(), map)
                fragment.context?.let { context ->
                    Analytics.trackEvent(context, map)
                }
            } catch (e: Exception) {
            }
            // Coupons are fetched and the dialog is shown outside the try, so a failure in
            // analytics never blocks opening the coupon list.
            fragment.presenter.fetchCoupons(true, fragment.courseId)
            fragment.addressDialog?.show()
        }

        private fun onCta1Click(
            liveCard: BatchDetailsModel.LiveCard,
            fragment: CourseOverviewFragment,
            it: View?,
        ) {
            // Both CTA handlers share this rule: an eligible user follows the card's own deeplink
            // (nothing happens when it is null), and anyone else gets the purchase sheet instead.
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

        private fun onReceiptClick(
            fragment: CourseOverviewFragment,
            overViewModel: GetOverviewModel.OverViewModel,
            clickedView: View,
        ) {
            val map = HashMap<String, Any>()
            map["courseId"] = fragment.courseId
            // A missing course name is recorded as the text "null", because toString is called on
            // a nullable value.
            map["courseName"] = overViewModel.overViewCourseModel?.details?.name.toString()
            // Course status is added only when it is known, so the key is missing from the event
            // rather than being null.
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
            selectedTab: Int,
            fragment: CourseOverviewFragment,
            overViewModel: GetOverviewModel.OverViewModel,
            selectedTutor: UserBaseModel?,
            it: View?,
        ) {
            // When the selected tab counts as true, this opens a deeplink and returns; the
            // analytics event, the permission check and the chat launch below run only in the else
            // branch.
            if (CommonUtils.isTrue(selectedTab)) {
                fragment.openDeeplink("Talk to tutor")
            } else {
                val map = HashMap<String, Any>()
                map["ACTION"] = "Talk to tutor"
                map["courseId"] = fragment.courseId.toString()
                map["courseName"] = overViewModel.overViewCourseModel?.details?.name.toString()
                fragment.getCourseStatus()?.let { map["courseStatus"] = it }
                Analytics.trackTalkToTutorEvent(fragment.requireContext(), map)
                // The chat window starts only when both storage write and camera are granted;
                // otherwise both are requested together under request code 1, and this click does
                // not reopen the chat after the grant.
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
                                    // selectedTutor is nullable in the signature but asserted
                                    // here, so a null tutor with both permissions granted throws
                                    // inside the intent builder, after the analytics event has
                                    // already been sent.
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
                    // The permission names come from the presenter, so only the ones still
                    // outstanding may be requested.
                    fragment.requestPermissions(1, *permissions)
                }
            }
        }

        private fun onDismissDialogClick(
            fragment: CourseOverviewFragment,
            it: View?,
        ) {
            fragment.addressDialog?.dismiss()
        }

        private fun onApplyCouponClick(
            editText: TextView,
            fragment: CourseOverviewFragment,
            coupon: CourseCouponsModel,
            it: View?,
        ) {
            // The button's current label selects the action, compared without regard to case
            // against the localized apply and remove strings; a label matching neither does
            // nothing.
            val actionText = editText.text.toString()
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
                    // A blank input shows a prompt and sends no request. When a code is present it
                    // is sent as typed, and only afterwards is the field rewritten in upper case
                    // with the cursor moved to the end.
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
                            fragment.presenter.removeCoupon(label.code!!, label.redeemId!!)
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

        private fun onCouponActionClick(
            couponName: String,
            fragment: CourseOverviewFragment,
            couponModel: CouponLabelModel?,
            it: View?,
        ) {
            when {
                couponName.equals(
                    fragment.getString(R.string.remove_caps),
                    true,
                ) -> {
                    try {
                        val map = HashMap<String, Any>()
                        map["ACTION"] = "Coupon code remove"
                        Analytics.trackEvent(fragment.requireActivity(), map)
                    } catch (e: Exception) {
                    }
                    // Here the coupon text, not a code field, is sent as the code to remove, again
                    // only when a redeem id is present as well.
                    if (couponModel?.text != null && couponModel.redeemId != null) {
                        fragment.presenter.removeCoupon(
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
                    fragment.presenter.fetchCoupons(
                        true,
                        fragment.courseId,
                    )
                    fragment.addressDialog?.show()
                }
            }
        }

        private fun onFacultiesClick(
            fragment: CourseOverviewFragment,
            it: View?,
        ) {
            // Request code 112 lets the result of the faculties screen be told apart in
            // onActivityResult.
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
            fragment.getLoader()?.dismiss()
        }

        private fun onShareClick(
            overViewModel: GetOverviewModel.OverViewModel?,
            fragment: CourseOverviewFragment,
            it: View?,
        ) {
            // When share objects are enabled, the social links go to the host and no share event
            // is logged; otherwise the role event, the analytics event and the direct share all
            // run.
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
                // A user who is neither student nor tutor gets no role event but still gets the
                // share analytics and the share itself.
                if (fragment.presenter.isStudent()) {
                    AppConstants.logStudentEvent(
                        fragment.requireContext(),
                        "Share course click student",
                    )
                } else if (fragment.presenter.isTutor()) {
                    AppConstants.logTutorEvent(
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
                ChatTimeFormatter.get().shareCourse(
                    fragment.shareAllowed,
                    overViewModel?.overViewCourseModel?.details?.name,
                    overViewModel?.overViewCourseModel?.details?.shareUrl,
                    fragment.requireContext(),
                )
            }
        }

        private fun updateJoinButtons(
            textView: TextView,
            textView1: TextView,
            fragment: CourseOverviewFragment,
        ) {
            textView.visibility = View.VISIBLE
            textView1.visibility = View.VISIBLE
            // Both views are made visible first. For a user who is neither student nor tutor they
            // then stay visible with whatever text they already held.
            when {
                fragment.presenter.isStudent() -> {
                    textView.text =
                        fragment.getString(R.string.join_now).uppercase(Locale.getDefault())
                    textView1.text = fragment.getString(R.string.click_on_join_now)
                }

                fragment.presenter.isTutor() -> {
                    textView.text =
                        fragment.getString(R.string.go_live).uppercase(Locale.getDefault())
                    textView1.text = fragment.getString(R.string.click_on_go_live)
                }
            }
        }
    }
}
