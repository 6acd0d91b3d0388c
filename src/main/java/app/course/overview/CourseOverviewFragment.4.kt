package app.course.overview

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import butterknife.ButterKnife
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.model.videostore.course.CourseBaseModel
import co.classplus.app.data.model.videostore.overview.CouponPriceDetail
import co.classplus.app.data.model.videostore.overview.CouponsModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.classplus.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService
import co.tarly.uthly.R
import app.main.core.ViewIds
import app.ui.base.BaseFragment
import app.main.core.ui.screens.common.dialogs.ConfirmDialog
import app.main.core.ui.screens.shared.components.CoursePageListener
import app.main.core.ui.screens.store.course.live.UpcomingLiveAdapter
import app.main.core.ui.screens.store.course.overview.helpers.CourseDownloadHelper
import app.main.core.ui.screens.store.course.overview.helpers.LiveActionListenerHolder
import app.ui.datepicker.AppConstants.YesNo
import app.ui.datepicker.ImageUtils
import java.util.ArrayList

class CourseOverviewFragment : BaseFragment(), OverviewView, UpcomingLiveAdapter.DownloadCallback,
    CouponsAdapter.CouponCallback, CouponInfoAdapter.CourseActionListener, FacultyAdapter.FacultyListener,
    CourseDownloadHelper.ContentCallback, LiveActionListenerHolder.Listener {

    private lateinit var rootView: View
    var isReloading: Boolean = false

    var appliedCouponCode: String? = null
    var batchCode: String? = null
    var couponStatus: Int = 0
    private var selectedState: GetOverviewModel.States? = null
    private lateinit var appComponent: CoursePageListener
    private var listener: OverviewListener? = null
    var overViewModel: GetOverviewModel.OverViewModel? = null
    private lateinit var titleView: TextView
    private var footerAdapter: CourseListPresenter? = null

    private var freeContentExpanded: Boolean = false
    private var availableCouponsDialog: f.m.a.g.r.a? = null
    private var adapter2: CouponInfoAdapter? = null
    private var priceDetailsAdapter: PriceDetailsAdapter? = null

    companion object {
        /**
         * Only the course id goes into the arguments. The freeContentExpanded parameter is
         * ignored.
         */
        fun newInstance(courseId: Int, freeContentExpanded: Boolean) =
            CourseOverviewFragment().apply {
                arguments = Bundle().apply {
                    putInt("PARAM_COURSE_ID", courseId)
                }
            }
    }

    /**
     * Returns null for a tutor who owns the course, or when metadata is missing. A student with no
     * metadata counts as not purchased, because a missing flag is treated as 0.
     */
    private fun getCourseStatus() : String?{
        val overviewModel = overViewModel?.overViewCourseModel?.metadata
        var des: String? = null
        if(presenter.isTutor()){
            overviewModel?.let {
                // The imported or non-imported label applies only to courses the tutor does not
                // own, where isOwn is 0.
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

    fun showCouponAppliedDialog(couponCode: String?) {
        // The message text is built inline with the raw code, so a null code shows as "null".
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
            // The dialog is new, so this check only guards against show() being called twice on
            // this instance.
            if (!isShowing) {
                show()
            }
        }
    }

    private class DialogListener : ConfirmDialog.DialogActionCallback {
        override fun performPositiveAction() {
        }

        override fun performNegativeAction() {}
    }

    /**
     * Binding and injection must happen before presenter.onAttach, and presenter use in setupUi
     * depends on both.
     */
    fun initViews(view: View) {
        setUnbinder(ButterKnife.bind(this, view))
        getFragmentComponent().inject(this)
        presenter.onAttach(this)
        setupUi(view as ViewGroup)
        // This cast throws if the application is not a ClassplusApplication.
        appComponent =
                ((activity?.application as ClassplusApplication).getAppComponent())
    }

    override fun showCouponDetails(couponsModel: CourseCouponsModel?) {
        couponsModel?.let { model ->
            model.data?.let { data ->
                freeContentExpanded = true
                // The assigned-coupon row is only ever hidden here, never shown again. It is
                // hidden when the label text is missing, which includes a missing label.
                if(data.label?.text == null){
                    view!!.findViewById<RelativeLayout>(ViewIds.llCouponAssigned).visibility = View.GONE
                }
                val label = data.label
                appliedCouponCode = label?.text
                batchCode = label?.redeemId
                // With no label, both fields are cleared here. Code and batch code stay null until
                // the status check below turns them into empty strings.
                if(label == null){
                    appliedCouponCode = null
                    batchCode = null
                }
                view!!.findViewById<TextView>(ViewIds.tvCouponCode).text = label?.text
                // This value is both the action text and the argument given to the click handler,
                // so both always agree.
                var btnText = label?.linkText ?: getString(R.string.apply_caps)
                ImageUtils.setTextColor(view?.findViewById<TextView>(ViewIds.tvCouponAction), label?.linkTextColor, "#009AE0")

                if(label?.secondaryText != null){
                    view!!.findViewById<TextView>(ViewIds.tvCouponText).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(ViewIds.tvAnotherCoupon).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(ViewIds.tvCouponText).text = label.secondaryText
                    ImageUtils.setTextColor(view?.findViewById<TextView>(ViewIds.tvCouponText), label.secondaryTextColor, "#009AE0")
                    view!!.findViewById<TextView>(ViewIds.tvAnotherCoupon).text = label.hyperLink
                    ImageUtils.setTextColor(
                        view?.findViewById<TextView>(ViewIds.tvAnotherCoupon), label.hyperLinkColor, "#009AE0"
                    )
                }else {
                    view!!.findViewById<TextView>(ViewIds.tvCouponText).visibility = View.GONE
                    view!!.findViewById<TextView>(ViewIds.tvAnotherCoupon).visibility = View.GONE
                }
                view!!.findViewById<TextView>(ViewIds.tvCouponAction).text = btnText
                view!!.findViewById<Button>(ViewIds.btn_bottom).text = data.label?.submitButton?.text
                data.couponsList?.getOrNull(0)?.priceDetails?.let { priceDetailsList ->
                    view!!.findViewById<LinearLayout>(ViewIds.llStudentPriceDetails).visibility = View.VISIBLE
                    view!!.findViewById<LinearLayout>(ViewIds.llTutorPriceDetails).visibility = View.GONE
                    // the last entry is the amount payable, the others are listed above it
                    val tblPriceDetailItemsList = ArrayList<CouponPriceDetail>()
                    // Everything except the last entry goes into the list, e.g. 4 entries gives
                    // indices 0 to 2. An empty list gives an empty range here, but the index read
                    // below would then be -1 and throw.
                    for (i in 0 until priceDetailsList.size.minus(1)) {
                        tblPriceDetailItemsList.add(priceDetailsList[i])
                    }
                    // The last entry is shown apart as the amount payable rather than as a list
                    // row.
                    val amountPayable = priceDetailsList[priceDetailsList.size.minus(1)]
                    view!!.findViewById<TextView>(ViewIds.tvStudentAmountPayable).text = amountPayable.label
                    view!!.findViewById<TextView>(ViewIds.tvStudentAmountPayableAmount).text = amountPayable.value
                    priceDetailsAdapter?.updateList(tblPriceDetailItemsList)
                }

                view!!.findViewById<TextView>(ViewIds.tvCouponAction).setOnClickListener {
                    onCouponActionClick(btnText, this, label, it)
                }

                // A submit button on the label selects its value as the course, with 0 used when
                // the value is missing. It also overrides the bottom button text set just above.
                label?.submitButton?.let { submitButton ->
                    listener!!.onCourseSelected(submitButton.value ?: 0L)
                    view!!.findViewById<Button>(ViewIds.btn_bottom).text = submitButton.text
                }
                // Status 1 needs both a redeem id and a code. Otherwise both are turned into empty
                // strings rather than null, so listeners get "" when no coupon is applied.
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

        // This runs whether or not coupon data arrived. freeContentExpanded is true only if the
        // data block above was entered in this call or an earlier one.
        if(presenter.isStudent()){
            listener?.onActionTriggered("viewed_one_course", freeContentExpanded)
            // counts how often this course has been viewed
            var cnt = dataManager.getCourseViewCount(courseId) + 1
            dataManager.setCourseViewCount(courseId, cnt)
            cnt = dataManager.getCourseViewCount(courseId)
            if(cnt >= 3 ){
                listener?.onActionTriggered("viewed_course_repeatedly", freeContentExpanded)
            }
        }
    }

    fun downloadReceipt(url: String?) {
        // Null and empty URLs both end here without starting the download service.
        if (TextUtils.isEmpty(url)) {
            showToast(R.string.receipt_not_generated_yet)
            return
        }
        // Without the permission, a request is made with code 69. The download is not retried
        // here, so the caller has to invoke this again after the grant.
        if (checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            val bundle = Bundle()
            bundle.putString("param_download_url", url)
            requireContext().run {
                startService(Intent(this, DownloadPaymentReceiptService::class.java).putExtra("param_bundle", bundle))
            }
            showToast(R.string.receipt_being_downloaded_check_notification)
        } else {
            requestPermissionsSafely(69, *presenter.getPermissionRequests("android.permission.WRITE_EXTERNAL_STORAGE"))
        }
    }

    override fun onContentSelected(contentBaseModel: ContentBaseModel, isOpenChapterDetail: Boolean) {
        onLoadingChanged(contentBaseModel, isOpenChapterDetail)
    }

    private var courseId: Int = -1

    /**
     * The course name is added only when it is non-null. The id is always sent, including -1 when
     * no id was set.
     */
    private fun sendAnalyticsEvent(eventName: String?, courseId: Int, courseName: String?) {
        val params = java.util.HashMap<String, Any>().also {
            it["courseId"] = courseId
            if (courseName != null) it["courseName"] = courseName
        }
        uxCam.trackEvent(eventName, params)
    }

    fun showGuestPriceDetails() {
        overViewModel?.overViewCourseModel?.priceDetailsForGuest?.let { priceDetailsForGuest ->
            priceDetailsForGuest.couponsList?.get(0)?.priceDetails?.let { priceDetailsList ->
                view!!.findViewById<LinearLayout>(ViewIds.llStudentPriceDetails).visibility = View.VISIBLE
                val amountPayable = priceDetailsList[priceDetailsList.size.minus(1)]
                view!!.findViewById<TextView>(ViewIds.tvStudentAmountPayable).text = amountPayable.label
                view!!.findViewById<TextView>(ViewIds.tvStudentAmountPayableAmount).text = amountPayable.value
                // The payable entry is taken off the model's own list before it is handed to the
                // adapter, so running this twice on the same model drops one more row each time.
                priceDetailsList.removeAt(priceDetailsList.lastIndex)
                priceDetailsAdapter?.updateList(priceDetailsList)
            }
            priceDetailsForGuest.label?.submitButton?.let {
                view!!.findViewById<Button>(ViewIds.btn_bottom).text = it.text
                view!!.findViewById<LinearLayout>(ViewIds.ll_price_details).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(ViewIds.ll_promo_code).visibility = View.GONE
            }
        }
    }

    override fun hideLoading() {
        // Sets refreshing to true despite the name, so the swipe spinner stays on after this call.
        view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout).isRefreshing = true
    }

    private fun setupFooterRecyclerView() {
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val footerListener = object : CourseListPresenter.Listener {
            override fun onCourseClick(course: CourseBaseModel) {
                startActivity(Intent(context, OnlineBatchDetailActivity::class.java).apply {
                    putExtra("PARAM_COURSE_NAME", course.name)
                    putExtra("PARAM_COURSE_ID", course.id)
                })
            }

            override fun onCourseAction(id: Int, action: String?) {
                // A null action is dropped and never sent to the presenter.
                action?.let { presenter.handleCourseAction(id, it) }
            }
        }
        footerAdapter = CourseListPresenter(ArrayList(), footerListener)
        view!!.findViewById<RecyclerView>(ViewIds.rv_footer).apply {
            this.layoutManager = layoutManager
            this.adapter = footerAdapter
            // Nested scrolling is disabled so the list scrolls with its parent instead of on its
            // own.
            this.isNestedScrollingEnabled = false
        }
    }

    /**
     * Coupons without a code are ignored. The current batchCode may be null or "" depending on
     * whether coupon details have loaded.
     */
    override fun onCouponSelected(couponsModel: CouponsModel) {
        couponsModel.coupon?.code?.let {
            presenter.applyCoupon(it, courseId, batchCode)
        }
    }

    fun getLoader() = availableCouponsDialog

    interface OverviewListener {
        fun onActionTriggered(key: String, freeContentExpanded: Boolean)
        fun getCourseId(): Long
        fun onOverviewLoaded(metaData: GetOverviewModel.MetaData?, overviewModel: GetOverviewModel.OverViewModel?)
        fun onTabSelected(couponStatus: Int, appliedCouponCode: String?)
        fun onCouponsLoaded()
        fun applyCoupon(couponStatus: Int?)
        fun hideCouponSecion()
        fun onCouponApplied(couponCode: String?)
        fun hideCouponSheet()
        fun onAddToMyCourse()
        fun onCallRequested(batchCode: String?)
        fun onSocialLinksLoaded(socialLinks: GetOverviewModel.SocialLinks?)
        fun onCourseSelected(id: Long)
        fun onLoadingChanged(loading: Boolean)
        fun hideLoader()
        fun onCourseClosed()
        fun onCourseRefreshed()
    }
}
