package app.course.overview

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.classplus.app.data.model.batch.overview.BatchDetailsModel
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.liveClasses.LiveSession
import co.classplus.app.data.model.videostore.overview.CouponPriceDetail
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.ResalePricingModel
import co.classplus.app.ui.live.GoLiveActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import co.tarly.uthly.R
import app.ViewIds
import app.course.download.CourseDownloadHelper
import app.course.overview.live.LiveActionListenerHolder
import app.course.overview.live.UpcomingLiveAdapter
import app.data.DataManager
import app.data.analytics.Analytics
import app.ui.base.BaseFragment
import app.ui.common.CommonUtils
import app.ui.datepicker.DeeplinkHandler
import app.ui.datepicker.ImageUtils
import app.ui.datepicker.Logger
import javax.inject.Inject

class CourseOverviewFragment : BaseFragment(), OverviewView,
        CourseDownloadHelper.DownloadCallback, CouponsAdapter.CouponCallback,
        CouponInfoAdapter.Listener, FacultyAdapter.FacultyListener,
        LiveActionListenerHolder.Listener, UpcomingLiveAdapter.Listener {

    private var rootView: View? = null

    private var couponsAdapter: CouponsAdapter? = null

    private var bottomSheetDialog: BottomSheetDialog? = null

    interface OverviewListener {
        fun onOverviewLoaded(metaData: GetOverviewModel.MetaData?, overViewModel: GetOverviewModel.OverViewModel?)

        fun onAddToMyCourse()

        fun onActionTriggered(action: String, liveCoursesMobileUi: Boolean)

        fun applyCoupon(couponNumber: Int?)

        fun hideCouponSection()

        fun hideCouponSheet()

        fun onTabSelected(endTime: Int, title: String)

        fun getCourseId(): Long

        fun onCallRequested(mobile: String?)

        fun onSocialLinksLoaded(socialLinks: GetOverviewModel.SocialLinks?)

        fun onCourseSelected(courseId: Long)

        fun onCourseClosed()

        fun onLoadingChanged(show: Boolean)

        fun hideLoading()

        fun onCouponsLoaded()

        fun onCouponApplied(couponName: String)

        fun onRefreshRequested()
    }

    private var overViewModel: GetOverviewModel.OverViewModel? = null

    private var dataLoaded: Boolean = false

    private var upcomingProgressBar: ProgressBar? = null

    private lateinit var upcomingBottomSheetLiveAdapter: UpcomingLiveAdapter

    @Inject
    lateinit var dataManager: DataManager

    private var availableCouponsDialog: BottomSheetDialog? = null

    private var addressDialog: BottomSheetDialog? = null

    private var adapter2: CouponInfoAdapter? = null

    private var containerLayout: LinearLayout? = null

    private var titleView: TextView? = null

    private var couponCodeInput: EditText? = null

    private var couponActionView: TextView? = null

    private var priceDetailsAdapter: PriceDetailsAdapter? = null

    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    private var courseId: Int = -1

    /**
     * Loading is turned off before any null check, so a null model still ends the loading state
     * without changing the rest of the screen.
     */
    override fun showCoupons(isDefaultApiCall: Boolean, couponsModel: CourseCouponsModel?) {
        getPresenter().setLoading(false)
        couponsModel?.let {
            if (getPresenter().isOwner()) {
                if (isDefaultApiCall) {
                    couponsModel.data?.label?.let { label ->
                        label.text?.let {
                            // view!! assumes the fragment's view still exists when the result
                            // arrives; a result after the view is destroyed throws here.
                            view!!.apply {
                                ImageUtils.loadImage(findViewById<ImageView>(ViewIds.ivCouponImage), label.image, R.drawable.ic_promo_code_tag)
                                findViewById<TextView>(ViewIds.tvCouponCode).text = label.text
                                findViewById<TextView>(ViewIds.tvCouponAction).text = label.linkText
                                // The second argument is the fallback color used when
                                // linkTextColor is not given.
                                ImageUtils.setTextColor(findViewById<TextView>(ViewIds.tvCouponAction), label.linkTextColor, "#da4d26")
                            }
                        } ?: run {
                            view!!.findViewById<RelativeLayout>(ViewIds.llCouponAssigned).visibility = View.GONE
                        }
                    }

                    couponsModel.data?.couponsList?.let { couponList ->
                        if (couponList.size == 1) {
                            if (couponList[0].coupon != null && couponsAdapter != null) {
                                couponsAdapter?.setCoupons(couponList)
                            } else {
                                view!!.findViewById<RecyclerView>(ViewIds.rv_coupon_display).visibility = View.GONE
                            }
                        } else
                            couponsAdapter?.setCoupons(couponList)
                        // Every branch above runs with a non-empty list in mind; an empty
                        // couponsList throws IndexOutOfBounds here, because index 0 is read even
                        // when the size check above did not match.
                        val allPriceList = couponList[0].priceDetails
                        if (allPriceList != null) {
                            view!!.findViewById<LinearLayout>(ViewIds.llStudentPriceDetails).visibility = View.VISIBLE
                            view!!.findViewById<LinearLayout>(ViewIds.llTutorPriceDetails).visibility = View.GONE
                            val couponsPriceDetails = ArrayList<CouponPriceDetail>()
                            // Copies all entries but the last, so for five price details the
                            // adapter gets four rows (indices 0 to 3) and index 4 becomes the
                            // amount payable. A one-entry list gives the adapter nothing and only
                            // fills the payable row.
                            for (i in 0 until allPriceList.size - 1) {
                                couponsPriceDetails.add(allPriceList[i])
                            }
                            // The last entry holds the amount payable; the rest go to the adapter
                            val amountPayable: CouponPriceDetail = allPriceList[allPriceList.size - 1]
                            view!!.findViewById<TextView>(ViewIds.tvStudentAmountPayable).text = amountPayable.label
                            view!!.findViewById<TextView>(ViewIds.tvStudentAmountPayableAmount).text = amountPayable.value
                            priceDetailsAdapter?.setPriceDetails(couponsPriceDetails)
                        }
                    }
                } else
                    couponsAdapter?.updateCoupons(couponsModel.data?.couponsList)
            } else if (getPresenter().isStudent()) {
                if (isDefaultApiCall) {
                    // The container is hidden only when inVisibleCouponCount is exactly 0; a null
                    // data, label or count still counts as "not 0" and leaves it visible.
                    containerLayout?.visibility = CommonUtils.toVisibility(!(couponsModel.data?.inVisibleCouponCount == 0))
                    titleView?.text = couponsModel.data?.label?.text
                    couponCodeInput?.setText(couponsModel.data?.label?.code)
                    // Places the cursor after the prefilled code; with no code the cursor goes to
                    // position 0, so setSelection always gets an index inside the text.
                    couponCodeInput?.setSelection(couponsModel.data?.label?.code?.length ?: 0)
                    couponActionView?.text = couponsModel.data?.label?.linkText
                    couponActionView?.let {
                        ImageUtils.setTextColor(it, couponsModel.data?.label?.linkTextColor, "#989898")
                        it.setOnClickListener { view -> onApplyCouponClick(it, couponsModel, view) }
                        // toString() on a null code gives the text "null", not an empty string, so
                        // the watcher is built with that value when no code is present.
                        val couponCode = couponsModel.data?.label?.code.toString()
                        // Each default call adds another watcher to the same input, so repeated
                        // default loads stack watchers on it.
                        couponActionView?.let { actionView ->
                            couponCodeInput?.addTextChangedListener(CouponCodeTextWatcher(couponCode, actionView, couponsModel, this))
                        }
                    }
                    // Coupons reach the sheet adapter only while the address dialog exists; with
                    // no dialog the list is dropped, not stored.
                    if (addressDialog != null)
                        adapter2?.setCoupons(couponsModel.data?.couponsList)
                } else {
                    if (addressDialog != null)
                        adapter2?.updateCoupons(couponsModel.data?.couponsList)
                }
            }
        }

    }

    private fun showLiveCardPurchaseSheet(liveCard: BatchDetailsModel.LiveCard) {
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_video_course_buy, null)
        val rechargeAction = view.findViewById<Button>(R.id.btn_purchase)
        val closeButton = view.findViewById<TextView>(R.id.btn_go_back)
        val heading = view.findViewById<TextView>(R.id.title_tv)
        val description = view.findViewById<TextView>(R.id.description_tv)

        heading.text = getString(R.string.live_classes)
        description.text = liveCard.eligibilityText
        // Only the value 1 shows the recharge and later options; any other value, null included,
        // gives a single OK button and hides the close button.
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
     * True only while the refresh layout exists and is not refreshing; before the view is created
     * it reports false.
     */
    fun isDataLoaded(): Boolean {
        return view?.findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout) != null
                && !view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout).isRefreshing
    }

    private fun showResalePricing(resalePricingModel: ResalePricingModel) {
        bottomSheetDialog = BottomSheetDialog(requireActivity())
        val dialogView = layoutInflater.inflate(R.layout.layout_bottom_sheet_resale_pricing, null)
        val tvPrice = dialogView.findViewById<TextView>(R.id.tv_price)
        // Produces text such as "₹ 499/-" from the rupee symbol string and minPrice; a null
        // minPrice prints "null".
        tvPrice.text = String.format("%s %s/-", resources.getString(R.string.rupee_symbol), resalePricingModel.minPrice)
        val tvDiscount = dialogView.findViewById<TextView>(R.id.tv_discount)
        // %% escapes the percent sign, so a priceShare of 20 becomes "20%".
        tvDiscount.text = String.format("%s%%", resalePricingModel.priceShare)
        if (!TextUtils.isEmpty(resalePricingModel.description)) {
            dialogView.findViewById<LinearLayout>(R.id.ll_discount_price_info).visibility = View.VISIBLE
            val tvPriceInfo = dialogView.findViewById<TextView>(R.id.tv_discount_price_info)
            tvPriceInfo.text = resalePricingModel.description
        } else
            dialogView.findViewById<LinearLayout>(R.id.ll_discount_price_info).visibility = View.GONE
        dialogView.findViewById<TextView>(R.id.btn_done).setOnClickListener { onDialogCancelClick(it) }
        // The dialog is given its content but not shown here; showing it is left to the caller.
        bottomSheetDialog?.setContentView(dialogView)
    }

    private fun showUpcomingLiveSheet() {
        // Stops quietly if the fragment is no longer attached, since the dialog needs an activity
        // context.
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
        // The other-faculty option is shown only to owners with at least one co-owner. With a null
        // co-owner list the layout keeps its visibility from the XML.
        coOwnerList?.also { otherFacultyLayout.visibility = CommonUtils.toVisibility(getPresenter().isOwner() && !coOwnerList.isEmpty()) }
        switch.setOnCheckedChangeListener { buttonView, isChecked -> onUpcomingToggle(buttonView, isChecked) }
        // The adapter takes the upcoming list held by the presenter's data source at the moment
        // the sheet opens.
        upcomingBottomSheetLiveAdapter = UpcomingLiveAdapter(this, getPresenter().getDataSource().getUpcomingList())
        upcoming_rv.adapter = upcomingBottomSheetLiveAdapter
        close.setOnClickListener { onDismissDialogClicked(it) }
        bottomSheetDialog?.setContentView(view)
        bottomSheetDialog?.show()
    }

    override fun stopRefreshing() {
        view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout).isRefreshing = false
    }

    private fun openDeeplink(shareActionName: String?) {
        if (shareActionName != null) {
            try {
                // A failure while sending analytics is logged and does not stop the deeplink
                // below.
                Analytics.sendEvent(requireContext(), HashMap<String, Any?>().apply {
                    put("ACTION", shareActionName)
                })
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
        // The same login and registration deeplink opens whether or not an action name was given.
        val deeplinkModel = DeeplinkModel()
        deeplinkModel.screen = "UTIL_LOGIN_REGISTRATION"
        deeplinkModel.paramOne = "level_0"
        DeeplinkHandler.handle(requireContext(), deeplinkModel, null)
    }

    companion object {
        /**
         * Only courseId goes into the arguments; resetTime is accepted but never stored.
         */
        fun newInstance(courseId: Int, resetTime: Boolean): CourseOverviewFragment {
            val fragmentHome = CourseOverviewFragment()
            val bundle = Bundle()
            bundle.putInt("PARAM_COURSE_ID", courseId)
            fragmentHome.arguments = bundle
            return fragmentHome
        }
    }

}
