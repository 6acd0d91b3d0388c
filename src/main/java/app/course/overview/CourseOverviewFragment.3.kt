package app.course.overview

import android.Manifest.permission
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import co.classplus.app.data.model.batch.overview.BatchDetailsModel
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel.MetaData
import co.classplus.app.data.model.videostore.overview.GetOverviewModel.OverViewModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel.SocialLinks
import co.classplus.app.data.model.videostore.overview.GetOverviewModel.States
import co.classplus.app.data.model.videostore.overview.live.UpcomingLiveModel
import co.classplus.app.ui.common.liveClasses.AgoraLiveClassesActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.ids.ViewIds
import app.ui.base.BaseFragment
import app.ui.datepicker.AppConstants
import app.ui.datepicker.DeeplinkHandler
import app.ui.datepicker.ImageUtils
import app.ui.datepicker.Logger
import app.ui.onlineoverview.presenter.download.CourseDownloadHelper
import app.course.overview.adapters.LiveActionListenerHolder
import app.course.overview.adapters.UpcomingLiveAdapter
import app.course.overview.coupons.CouponListAdapter
import app.course.overview.coupons.CouponModel
import app.ui.common.CommonUtils
import java.util.ArrayList
import java.util.Calendar
import javax.inject.Inject

class CourseOverviewFragment : BaseFragment(), OverviewView, CourseDownloadHelper.DownloadCallback, CouponsAdapter.CouponCallback, CouponInfoAdapter.CourseActionListener, FacultyAdapter.FacultyListener, LiveActionListenerHolder.ContentCallback, UpcomingLiveAdapter.Listener {

    private var rootView: View? = null
    private var selectedState: States? = null
    /**
     * -1 marks that no course has been set yet.
     */
    private var courseId = -1

    private var listener: OverviewListener? = null
    private var adapter: CourseDownloadHelper? = null
    private var copyText: String? = null
    private var overViewModel: OverViewModel? = null
    private var couponApplied: Boolean = false
    private var appliedCouponCode: String? = null
    private var couponStatus = 0
    private var freeContentExpanded: Boolean = false
    private var selectedContent: ContentBaseModel? = null
    private lateinit var upcomingProgressBar: ProgressBar
    /**
     * This adapter and the progress bar above are created with the upcoming-lives sheet. They stay
     * uninitialised until that happens.
     */
    private lateinit var upcomingBottomSheetLiveAdapter: UpcomingLiveAdapter

    @Inject
    lateinit var presenter: OverviewPresenter<OverviewView>

    private var availableCouponsDialog: BottomSheetDialog? = null
    private var addressDialog: BottomSheetDialog? = null
    private var adapter2: CouponInfoAdapter? = null
    private var containerLayout: LinearLayout? = null
    private var titleView: TextView? = null
    private var couponCodeInput: EditText? = null
    private var couponActionView: TextView? = null
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * -1 marks no selection. It must fail CommonUtils.isValidId so checkout skips applyCoupon.
     */
    private var addressType : Int? = -1

    interface OverviewListener {
        fun onLoadingChanged(isLoading: Boolean)
        fun onCourseSelected(taskId: Long)
        fun getCourseId(): Long
        fun onTabSelected(status: Int, code: String?)
        fun onOverviewLoaded(meta: MetaData?, overviewModel: OverViewModel?)
        fun hideLoading()
        fun onSocialLinksLoaded(socialLinks: SocialLinks?)
        fun onAddToMyCourse()
        fun onActionTriggered(eventKey: String?, buyFullCourse: Boolean)
        fun hideCouponSection()
        fun onCourseClosed()
        fun applyCoupon(courseId: Int?)
        fun onCouponsLoaded()
        fun onCallRequested(number: String?)
        fun onCouponApplied(code: String?)
        fun hideCouponSheet()
        fun hideLoader()
    }

    companion object {
        @JvmStatic
        fun newInstance(courseId: Int, tabId: Boolean): CourseOverviewFragment {
            val fragment = CourseOverviewFragment()
            val args = Bundle()
            args.putInt("PARAM_COURSE_ID", courseId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCouponResult(couponCode: String, message: String?) {
        // A non-null message means the coupon was removed, so the coupon sheet is closed. The
        // overview reloads in both cases to reflect the new price state.
        if (message != null) {
            if (addressDialog != null) {
                addressDialog!!.dismiss()
            }
            showToast(getString(R.string.coupon_removed))
        }
        presenter.loadOverview(courseId)
    }

    fun showGoLiveCard(liveCard: BatchDetailsModel.LiveCard?) {
        // A null card hides the whole live-stream section.
        if (liveCard != null) {
            requireView().findViewById<View>(ViewIds.ll_live_stream_new).visibility = View.VISIBLE
            val ivThumbnailLive = requireView().findViewById<View>(ViewIds.ll_live_stream_new).findViewById<ImageView>(R.id.iv_thumbnail_live)
            val tvTextLive = requireView().findViewById<View>(ViewIds.ll_live_stream_new).findViewById<TextView>(R.id.tv_text_live)
            val tvGoLive = requireView().findViewById<View>(ViewIds.ll_live_stream_new).findViewById<TextView>(R.id.tv_go_live)
            val tvScheduleLive = requireView().findViewById<View>(ViewIds.ll_live_stream_new).findViewById<TextView>(R.id.tv_schedule_live)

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
                // A CTA with empty text keeps whatever visibility the view already had, but it
                // still gets the click listener.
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
                // Same rule as CTA1. Empty text leaves visibility untouched while the click
                // handler is still attached.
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
            requireView().findViewById<View>(ViewIds.ll_live_stream_new).visibility = View.GONE
        }
    }

    override fun onLikeStatusChanged(likeStatus: Int) {
        // The course is refreshed first. The local metadata is then updated so the button reflects
        // the new state without waiting for the reload.
        refreshCourse()
        var metaData: MetaData? = null
        if ((overViewModel != null) && (overViewModel!!.overViewCourseModel != null)) {
            metaData = overViewModel!!.overViewCourseModel!!.metadata

        }

        // If there is no metadata yet, nothing is stored and the button below is left unchanged.
        metaData?.setLiked(likeStatus)

        if ((overViewModel != null) && (overViewModel!!.overViewCourseModel != null) && (overViewModel!!.overViewCourseModel!!.metadata != null)) {
            // isLiked() == 1 means already liked, so the button offers "unlike" in gray. Any other
            // value offers "like" in green.
            if (overViewModel!!.overViewCourseModel!!.metadata!!.isLiked() == 1) {
                requireView().findViewById<TextView>(ViewIds.tvLikeCourse).text =
                    getString(R.string.unlike_course)
                requireView().findViewById<TextView>(ViewIds.tvLikeCourse)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorSecondaryText))
                requireView().findViewById<LinearLayout>(ViewIds.llLikeCourse)
                    .setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r5)
            } else {
                requireView().findViewById<TextView>(ViewIds.tvLikeCourse).text =
                    getString(R.string.like_course)
                requireView().findViewById<TextView>(ViewIds.tvLikeCourse)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.green_wp))
                requireView().findViewById<LinearLayout>(ViewIds.llLikeCourse)
                    .setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_green_r5)
            }

        }
    }

    /**
     * The sheet is built and its views are stored for later updates, but it is not shown here. The
     * adapter starts empty.
     */
    fun setupCouponBottomSheet() {
        addressDialog = BottomSheetDialog(requireContext())
        val view = layoutInflater.inflate(R.layout.coupon_bottom_overview_student, null)
        addressDialog?.setContentView(view)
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
        adapter2 = CouponInfoAdapter(ArrayList(), this)
        recyclerView?.adapter = adapter2
    }

    override fun onJoinAgoraLive(upcomingLiveModel: UpcomingLiveModel, position: Int) {
        // A null liveCard or isAgora counts as 0. Any nonzero value lets the live screen
        // force-open chat.
        val canForceOpenChat = (upcomingLiveModel.liveCard?.isAgora?.toInt() ?: 0) != 0
        // Request code 104 identifies this live-class launch when the result comes back.
        startActivityForResult(
            AgoraLiveClassesActivity.createIntent(
                requireContext(), AppConstants.CourseType.MULTIPLE_COURSE.value.toString(),
                upcomingLiveModel.id.toString(), canForceOpenChat
            ), 104
        )
    }

    override fun onLiveCtaDeeplink(upcomingLiveModel: UpcomingLiveModel, position: Int) {
        // Navigation happens only when the card, its CTA and its deeplink are all present.
        // Otherwise the tap is ignored.
        if (upcomingLiveModel.liveCard != null && upcomingLiveModel.liveCard!!.cta != null && upcomingLiveModel.liveCard!!.cta!!.deeplink != null) {
            DeeplinkHandler.handle(
                requireContext(),
                upcomingLiveModel.liveCard!!.cta!!.deeplink!!, null
            )
        }
    }

    override fun onDownloadContent(context: Context, contentBaseModel: ContentBaseModel) {
        selectedContent = contentBaseModel
        if (hasPermission(permission.WRITE_EXTERNAL_STORAGE)) {
            // Without a download helper the call does nothing, even when permission is granted.
            if (adapter != null) {
                adapter!!.downloadContent(context, contentBaseModel, this)
            }
        } else {
            // Request code 72 marks the storage permission request. The content is already held in
            // selectedContent, so it is still known after the request returns.
            requestPermissions(72, *presenter.getPermissionRequests(
                permission.WRITE_EXTERNAL_STORAGE))
        }
    }

    override fun updateUpcomingLives(isListRefresh: Boolean, upcomingLiveModelList : ArrayList<UpcomingLiveModel>) {
        // Live updates can arrive before the bottom sheet has created these views. The checks
        // avoid UninitializedPropertyAccessException, and such updates are dropped.
        if (::upcomingProgressBar.isInitialized && ::upcomingBottomSheetLiveAdapter.isInitialized) {
            upcomingProgressBar.visibility = View.GONE
            upcomingBottomSheetLiveAdapter.updateList(isListRefresh, upcomingLiveModelList)
        }
    }

    fun onCheckoutClicked(courseType: Int, showPlanTab: Boolean) {
        // addressType starts at -1. It is passed to applyCoupon only when CommonUtils.isValidId
        // accepts it.
        if(CommonUtils.isValidId(this.addressType)){
            listener?.applyCoupon(addressType)
        }
        // The checkout event is reported before branching, so it is sent for both paid and unpaid
        // courses.
        listener?.onActionTriggered(
            "fb_mobile_initiated_checkout",
            freeContentExpanded
        )
        // Paid courses go through the "Buy Course" deeplink. Otherwise the plan tab may be
        // selected with the current coupon state, and then the course is closed.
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
            requireView().findViewById<View>(ViewIds.ll_live_stream).visibility = View.VISIBLE
            val ivThumbnail = requireView().findViewById<View>(ViewIds.ll_live_stream).findViewById<ImageView>(R.id.iv_thumbnail)
            val tvLiveText = requireView().findViewById<View>(ViewIds.ll_live_stream).findViewById<TextView>(R.id.tv_live_text)
            val tvDisabled = requireView().findViewById<View>(ViewIds.ll_live_stream).findViewById<TextView>(R.id.tv_go_live)
            val ivBottomText = requireView().findViewById<View>(ViewIds.ll_live_stream).findViewById<TextView>(R.id.tv_bottom_text)
            val ivBottomThumbnail = requireView().findViewById<View>(ViewIds.ll_live_stream).findViewById<ImageView>(R.id.iv_bottom_text)
            val tvCenter = requireView().findViewById<View>(ViewIds.ll_live_stream).findViewById<TextView>(R.id.tv_center)
            val tvLabelText = requireView().findViewById<View>(ViewIds.ll_live_stream).findViewById<TextView>(R.id.tv_label)
            val llTextLabel = requireView().findViewById<View>(ViewIds.ll_live_stream).findViewById<LinearLayout>(R.id.llLabel)
            val llRightAction = requireView().findViewById<View>(ViewIds.ll_live_stream).findViewById<LinearLayout>(R.id.ll_right_action)
            val ivDots = requireView().findViewById<View>(ViewIds.ll_live_stream).findViewById<ImageView>(R.id.iv_dots)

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
            // Edit permission alone decides the dots here. The fuller check below recomputes it.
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
                        // An empty paramOne is rewritten to "0" on the shared deeplink model so
                        // toLong() can parse it. "0" is always in the past, so the update then
                        // runs after 1 ms.
                        if (TextUtils.isEmpty(liveCard.cta!!.deeplink!!.paramOne)) {
                            liveCard.cta!!.deeplink!!.paramOne = "0"
                        }
                        // toLong() throws on a non-numeric paramOne. The error is only logged, and
                        // no delayed update is posted for this card.
                        try {
                            val currentTime = Calendar.getInstance().timeInMillis
                            var difference =
                                liveCard.cta!!.deeplink!!.paramOne!!.toLong() - currentTime
                            // A start time already in the past gives a negative delay. It is
                            // clamped to 1 ms, so the update runs almost at once instead of being
                            // skipped.
                            if (difference < 0) {
                                difference = 1
                            }
                            // Handler() binds to the looper of the thread running bindLiveStream,
                            // so the button update runs there after `difference` milliseconds. If
                            // paramOne is 1000 ms later than now, the update fires after about
                            // 1000 ms.
                            Handler().postDelayed({
                                updateJoinButtons(
                                    tvDisabled, tvLiveText, this
                                )
                            }, difference)
                        } catch (e: Exception) {
                            Logger.logError(e)
                        }
                    }
                }
                tvDisabled.setOnClickListener { v ->
                    onLiveCardClick(
                        liveCard, this, v
                    )
                }
            } else {
                tvDisabled.visibility = View.GONE
            }

            //Main Action on Card
            requireView().findViewById<View>(ViewIds.ll_live_stream).setOnClickListener { v ->
                onLiveCardAction(
                    liveCard, this, v
                )
            }

            //Bottom Text
            if (liveCard.emblem != null && !TextUtils.isEmpty(liveCard.emblem!!.text)) {
                ivBottomText.visibility = View.VISIBLE
                ivBottomText.text = liveCard.emblem!!.text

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
                ivBottomText.visibility = View.GONE
                ivBottomThumbnail.visibility = View.GONE
            }

            //Apply Label Text
            if (liveCard.emblem2 != null && !TextUtils.isEmpty(liveCard.emblem2!!.text)) {
                llTextLabel.visibility = View.VISIBLE
                tvLabelText.text = liveCard.emblem2!!.text
                // The label text falls back to white when the emblem colour cannot be applied.
                ImageUtils.setTextColorFromHex(tvLabelText, liveCard.emblem2!!.color, "#FFFFFF")
                // Color.parseColor throws on a missing or malformed colour. The error is logged
                // and the label background keeps its current tint.
                try {
                    ImageUtils.setDrawableTint(
                        llTextLabel.background, Color.parseColor(liveCard.emblem2!!.bgColor)
                    )
                } catch (e: Exception) {
                    Logger.logError(e)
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
            requireView().findViewById<View>(ViewIds.ll_live_stream).visibility = View.GONE
        }
    }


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
        val adapter2 = CouponListAdapter(couponList)
        recyclerView?.adapter = adapter2
        // The close button is the only dismiss handler set on this sheet. This method builds the
        // sheet but does not show it.
        val btnClose = view.findViewById<Button>(R.id.button)
        btnClose.setOnClickListener { v -> onDismissSheetClick(this, v) }
    }

    fun copyCouponCode() {
        // Null or empty copyText copies nothing and shows no toast.
        if (!TextUtils.isEmpty(copyText)) {
            Logger.copyToClipboard(requireContext(), copyText!!)
            showToast(getString(R.string.copied_to_clipboard))
        }
    }

}
