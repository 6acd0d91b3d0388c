package app.course.overview

import android.Manifest
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.edu.core.ViewIds
import app.data.DataManager
import app.edu.core.data.tracking.Analytics
import app.edu.core.data.tracking.uxcam.PreferenceHelper
import app.ui.base.BaseFragment
import app.ui.common.CommonUtils
import app.edu.core.ui.feature.store.course.content.CourseDownloadHelper
import app.edu.core.ui.feature.store.course.overview.live.LiveActionListenerHolder
import app.edu.core.ui.feature.store.course.overview.live.UpcomingLiveAdapter
import app.ui.datepicker.AppConstants
import app.ui.datepicker.ChatTimeFormatter
import app.ui.datepicker.ImageUtils
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.PriceBreakupModel
import co.classplus.app.data.model.videostore.overview.faculty.FacultiesInfoModel
import co.classplus.app.ui.common.pdfview.PdfViewerActivity
import co.classplus.app.ui.common.videostore.batchdetail.ContentActivity
import co.classplus.app.ui.common.videostore.batchdetail.faculties.StoreFacultiesActivity
import co.tarly.uthly.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import javax.inject.Inject

class CourseOverviewFragment : BaseFragment(), OverviewView, CourseDownloadHelper.DownloadCallback,
    CouponsAdapter.CouponCallback, CouponInfoAdapter.CourseActionListener,
    FacultyAdapter.FacultyListener, LiveActionListenerHolder.ContentCallback, UpcomingLiveAdapter.Listener {

    private var contentView: View? = null
    var selectedState: GetOverviewModel.States? = null
    private var listener: OverviewListener? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var adapter: CourseDownloadHelper? = null
    @Inject
    lateinit var presenter: OverviewPresenter<OverviewView>
    private var availableCouponsDialog: BottomSheetDialog? = null
    private var addressDialog: BottomSheetDialog? = null
    private var courseStatusCode: Int? = null
    private var copyText: String? = null
    private var shareEnabled: Boolean = false
    @Inject
    lateinit var uxCamSingleton: PreferenceHelper
    @Inject
    lateinit var dataManager: DataManager
    private var bottomLayout: LinearLayout? = null
    private var bottomTitleView: TextView? = null
    private var bottomSubtitleView: TextView? = null
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var courseId: Int = -1
    private var isFirstLoad: Boolean = true

    override fun onCouponApplied(code: String, couponId: String?) {
        // A null couponId skips the confirmation and leaves the dialog open, but the coupon list
        // is still fetched again in both cases.
        if (couponId != null) {
            addressDialog?.dismiss()
            showCouponAppliedDialog(code)
        }
        presenter.fetchCoupons(courseId)
    }

    override fun onFacultySelected(facultiesInfoModel: FacultiesInfoModel) {
        // An id of -11 is treated as the add-faculty entry rather than a real faculty; every other
        // id is ignored here.
        if (facultiesInfoModel.id == -11) {
            val intent = Intent(context, StoreFacultiesActivity::class.java)
            intent.putExtra("param_course_id", courseId)
            intent.putExtra("param_add_faculty", true)
            startActivityForResult(intent, 112)
        }
    }


    private var adapter2: CouponInfoAdapter? = null

    fun showPriceBreakup(priceBreakup: PriceBreakupModel) {
        bottomSheetDialog = BottomSheetDialog(requireActivity())
        val sheetView = layoutInflater.inflate(R.layout.layout_bottom_sheet_pricing_breakup, null)
        var txtView: TextView
        var priceString: String

        txtView = sheetView.findViewById(R.id.tv_selling_price)
        // Each amount is shown as the rupee symbol, a space, the raw value and "/-"; a
        // sellingPrice of "499" becomes "₹ 499/-".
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
            onCancelDialogClick(it)
        }

        // The sheet is only built and attached here; this method never calls show(), so the caller
        // must show bottomSheetDialog after it returns.
        bottomSheetDialog?.setContentView(sheetView)
    }

    fun refreshCourse() {
        // Clearing the fetched flag before fetchOverview() lets the fetch run again;
        // fetchOverview() sets the flag back to true once the request has been issued.
        setDataFetched(false)
        fetchOverview()
    }

    override fun openContentDetail(contentBaseModel: ContentBaseModel) {
        val intent = Intent(requireContext(), ContentActivity::class.java)
        intent.putExtra("PARAM_IS_DETAIL_VIEW", true)
        // The value put under PARAM_AMOUNT is the listener's course id as a Long, and it is null
        // when no listener is attached.
        intent.putExtra("PARAM_AMOUNT", listener?.getCourseId())
        intent.putExtra("PARAM_TITLE", contentBaseModel.name)
        intent.putExtra("PARAM_CONTENT_MODEL", contentBaseModel)
        intent.putExtra("PARAM_COURSE_ID", courseId)
        startActivityForResult(intent, 6008)
    }

    override fun onPermissionResult(requestCode: Int, isGranted: Boolean) {
        if (requestCode == 1) {
            // Permission results are told apart by request code: 1 retries the chat tap, 69 the
            // receipt download, 72 opening selectedContent and 73 the pending download. When
            // permission is granted, each code replays the original action.
            if (!isGranted) {
                showMessage(getString(R.string.camera_storage_permission_required_for_chat_funtionality))
            } else {
                view!!.findViewById<TextView>(ViewIds.tv_chat).performClick()
            }
        }
        if (requestCode == 69) {
            if (!isGranted) {
                showMessage(getString(R.string.storage_permission_required_for_download))
            } else {
                view!!.findViewById<LinearLayout>(ViewIds.ll_download_receipt).performClick()
            }
        }
        if (requestCode == 72) {
            if (!isGranted) {
                showMessage(getString(R.string.storage_permission_required_pdf_msg));
            } else {
                // Both the remembered content and the helper must still be set; if either is null,
                // a granted permission does nothing.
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
                // The content and the eligibility flag are saved in onDownloadRequested before
                // permission is asked, so the same request can be resumed here.
                pendingFileContent?.let { item ->
                    liveClassEligible?.let { eligible ->
                        openContentByAttempts(item, eligible)
                    }
                }
            }
        }

    }


    fun showSelectedState(state: GetOverviewModel.States) {
        selectedState = state
        // An empty state name leaves the old label unchanged, though selectedState is still
        // replaced.
        if (state.name.length > 0) {
            view!!.findViewById<TextView>(ViewIds.tv_state_selected).text =
                String.format(getString(R.string.purchasing_in), state.name)
        }
    }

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
            // The divider is added only when a video-permission section came before, so a list
            // with only preview rows starts directly with its header.
            if (rows.isNotEmpty()) {
                rows.add(DividerItem())
            }
            rows.add(SectionHeaderItem("Preview Course Feature"))
            coursePreview.forEach { rows.add(RecipientItem(it)) }
        }
        recyclerRecipients.adapter = RecipientsAdapter(rows)

        val doneButton: TextView = sheetView.findViewById(R.id.tv_done)
        doneButton.setOnClickListener {
            onCancelBuyClick(it)
        }
        bottomSheetDialog?.setContentView(sheetView)
        bottomSheetDialog?.show()
    }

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
                // Numbering restarts at 1 inside each restriction block; the pre-increment gives
                // the first row 1, not 0.
                var index = 0
                it.textList?.forEach { text -> rows.add(RecipientItem(text,++index)) }
            }
        }
        recyclerRecipients.adapter = RecipientsAdapter(rows)

        val doneButton: TextView = sheetView.findViewById(R.id.tv_done)
        doneButton.setOnClickListener {
            onCloseSheetClick(it)
        }
        bottomSheetDialog?.setContentView(sheetView)
        bottomSheetDialog?.show()
    }

    override fun showNoConnection(msg: String?) {
        view!!.findViewById<LinearLayout>(ViewIds.ll_data_present).visibility = View.GONE
        view!!.findViewById<LinearLayout>(ViewIds.ll_no_connection).visibility = View.VISIBLE
        view!!.findViewById<TextView>(ViewIds.tv_no_connection_msg).text = msg
    }

    fun showTrialSheet(trialEndSession: GetOverviewModel.EndSessionCard, amount: Int) {
        val act = activity ?: return

        // Any sheet still showing is cancelled before the field is replaced, so two sheets never
        // stack and the old one is not left unreachable.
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

        // A missing price or discount counts as zero, so the sheet still renders without those
        // values.
        val price = trialEndSession.price?.toFloat() ?: 0.0f
        val discount = trialEndSession.discount?.toFloat() ?: 0f

        tvHandlingCharges.visibility =
            CommonUtils.getVisibility(CommonUtils.hasText(trialEndSession.handlingChargesText))
        tvHandlingCharges.text = trialEndSession.handlingChargesText ?: ""

        tvPrice.text = String.format("%s %s/-", getString(R.string.rupee_symbol), price.toInt().toString())
        tvDiscPrice.visibility = CommonUtils.getVisibility(discount != 0f)
        tvDiscount.visibility = CommonUtils.getVisibility(discount != 0f)
        // The strike-through is always set first and then cleared when there is no discount, so
        // the flag never survives from an earlier state of the same view.
        tvPrice.paintFlags = tvPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        if (discount == 0f) {
            tvPrice.paintFlags = tvPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }
        // Float arithmetic prints the discounted value with a decimal part: a price of 1000 and a
        // discount of 200 shows "₹ 800.0/-", while the list price above is cut to an Int.
        tvDiscPrice.text = String.format("%s %s/-", getString(R.string.rupee_symbol), price - discount)
        // With a price of 1000 and a discount of 200 this gives "20.0% OFF". If price is zero the
        // ratio is NaN or infinite, but with zero discount this label is hidden.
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
            onBuyClick(amount, it)
        }

        ivClose.setOnClickListener {
            onDismissPopupClick(it)
        }

        bottomSheetDialog?.setContentView(sheetView)
        bottomSheetDialog?.show()
    }

    companion object {

        /**
         * Only the course id goes into the arguments; closeHide is accepted but never stored.
         */
        fun newInstance(id: Int, closeHide: Boolean): CourseOverviewFragment {
            val bundle = Bundle()
            bundle.putInt("PARAM_COURSE_ID", id)
            val overviewFragment = CourseOverviewFragment()
            overviewFragment.arguments = bundle
            return overviewFragment
        }
    }

    override fun onFileClick(contentBaseModel: ContentBaseModel) {
        if (presenter.isStudent()) {
            AppConstants.logStudentEvent(context, "File click student")
        }
        // An empty or null url shows an error message instead of opening the viewer with nothing
        // to load.
        if (!TextUtils.isEmpty(contentBaseModel.url)) {
            val intent = Intent(context, PdfViewerActivity::class.java)
            intent.putExtra("PARAM_DOC_URL", contentBaseModel.url)
            startActivity(intent)
        } else {
            showMessage(getString(R.string.invalid_url))
        }
    }

    override fun fetchOverview() {
        // Before injection has filled presenter, this returns without fetching, and isFirstLoad
        // stays true so the first real fetch is still treated as the first load.
        if (::presenter.isInitialized) {
            presenter.fetchCourseOverview(courseId, isFirstLoad, courseStatusCode)
            // Only the first successful call passes isFirstLoad as true; every later call,
            // including refreshCourse(), passes false.
            isFirstLoad = false
            setDataFetched(true)
        }
    }

    fun shareCourse(courseName: String?) {
        val analyticsBundle = hashMapOf<String, Any?>()
        analyticsBundle["courseId"] = courseId
        // toString() on a null courseName records the text "null" rather than omitting the key.
        analyticsBundle["courseName"] = courseName.toString()
        if (presenter.isStudent()) {
            analyticsBundle["ACTION"] = "Send Whatsapp Student"
            AppConstants.logStudentEvent(requireContext(), "Share course click student")
        } else if (presenter.isTutor()) {
            analyticsBundle["ACTION"] = "Send Whatsapp Tutor"
            AppConstants.logTutorEvent(requireContext(), "Share course click tutor")
        }
        val courseStatus = getCourseStatus();
        if (courseStatus != null) {
            analyticsBundle["courseStatus"] = courseStatus
        }
        Analytics.trackEvent(requireContext(), analyticsBundle)
        // Analytics are sent on every call, but the share sheet opens only when copyText has text.
        if (!TextUtils.isEmpty(copyText))
            ChatTimeFormatter.getInstance().shareText(shareEnabled, courseName, copyText, requireContext());
    }

    private var selectedContent: ContentBaseModel? = null
    private var pendingFileContent: ContentBaseModel? = null
    private var liveClassEligible: Boolean? = null


    override fun onDownloadRequested(contentBaseModel: ContentBaseModel, isLiveClassEligibleForPurchase: Boolean) {
        // The request is stored before the permission check so that the code 73 branch of
        // onPermissionResult can replay it once access is granted.
        pendingFileContent = contentBaseModel;
        liveClassEligible = isLiveClassEligibleForPurchase
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openContentByAttempts(contentBaseModel, isLiveClassEligibleForPurchase);
        } else {
            askPermissions(73, *presenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    interface OverviewListener {
        fun onCourseSelected(couponId: Long)

        fun onTabSelected(pos: Int, label: String)

        fun onActionTriggered(action: String, isSuccess: Boolean)


        fun getCourseId(): Long
        fun onLoadingChanged(open: Boolean)
        fun onSocialLinksLoaded(socialActives: GetOverviewModel.SocialLinks)
        fun onOverviewLoaded(metaData: GetOverviewModel.MetaData?, overViewModel: GetOverviewModel.OverViewModel?)
        fun applyCoupon(couponId: Int?)
        fun onCouponsLoaded()
        fun onCallRequested(number: String?)
        fun onCouponApplied(discount: String?)
        fun hideCouponSheet()
        fun hideCouponSection()
        fun hideLoader()
        fun onAddToMyCourse()
        fun onCourseClosed()
        fun onOverviewRefreshed()
    }
}
