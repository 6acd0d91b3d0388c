package app.course.overview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.batch.overview.BatchDetailsModel
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.model.videostore.overview.CouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.live.UpcomingLiveModel
import co.classplus.app.ui.common.liveClasses.AgoraLiveClassesActivity
import co.classplus.app.ui.common.videostore.batchdetail.ContentActivity
import co.classplus.app.ui.common.videostore.teststats.StoreTestStatsActivity
import co.classplus.app.ui.custom.HeightWrappingViewPager
import co.classplus.app.ui.student.cms.instructions.InstructionsActivity
import co.classplus.app.ui.student.cms.web.CMSWebviewActivity
import co.tarly.uthly.R
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import app.ViewIds
import app.ui.base.BaseFragment
import app.common.ContentUtils
import app.common.dialog.ConfirmationDialog
import app.course.content.CourseDownloadHelper
import app.course.overview.coupons.CouponItem
import app.course.overview.coupons.CouponListAdapter
import app.course.overview.upcoming.LiveActionListenerHolder
import app.course.overview.upcoming.UpcomingLiveAdapter
import app.download.OfflineDownloadTracker
import app.ui.datepicker.AppConstants
import app.ui.datepicker.ImageUtils
import java.util.ArrayList

class CourseOverviewFragment : BaseFragment(),
    OverviewView, CourseDownloadHelper.DownloadCallback, CouponsAdapter.CouponCallback,
    CouponInfoAdapter.CourseActionListener,
    FacultyAdapter.FacultyListener, LiveActionListenerHolder.ContentCallback,
    UpcomingLiveAdapter.Listener {

    var isLoaded: Boolean = false
    var isLoading: Boolean = false

    var searchSubject: j.d.i0.a<String>? = null
    var courseId: Int = -1
    var overViewModel: GetOverviewModel.OverViewModel? = null
    var selectedContent: ContentBaseModel? = null
    var coursesAdapter: UpcomingLiveAdapter? = null
    var facultyAdapter: FacultyAdapter? = null
    var contentAdapter: LiveActionListenerHolder? = null
    var disposables: CompositeDisposable? = null
    var clickSource: String? = null

    var listener: OverviewListener? = null
    var addressType: Int? = -1

    var rootView: View? = null

    var cancelDialog: BottomSheetDialog? = null
    var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    var liveDialog: BottomSheetDialog? = null
    var infoDialog: BottomSheetDialog? = null
    var appComponent: OfflineDownloadTracker? = null
    var tvHeaderTitle: TextView? = null
    var tvHeaderSubtitle: TextView? = null

    interface OverviewListener {
        fun onLoadingChanged(loading: Boolean)
        fun onCourseSelected(courseId: Long)
        fun onCouponsLoaded()
        fun onCouponApplied(couponCode: String)
        fun onOverviewLoaded(metadata: GetOverviewModel.MetaData, overViewModel: GetOverviewModel.OverViewModel)
        fun onAddToMyCourse()
        fun onCourseClosed()
        fun hideCouponSheet()
        fun onCallRequested(phone: String)
        val courseId: Long
        fun hideCouponSection()
        fun hideLoader()
        fun applyCoupon(couponCode: Int?)
        fun onTabSelected(position: Int, tabName: String)
        fun onSocialLinksLoaded(socialLinks: GetOverviewModel.SocialLinks)
        fun hideLoading()
        fun onActionTriggered(action: String, fromBottomSheet: Boolean)
    }

    fun cancelledDialogue() {
        cancelDialog = BottomSheetDialog(requireContext())
        rootView = layoutInflater.inflate(R.layout.reseller_coupons, null)
        cancelDialog?.setContentView(rootView!!)
        // The dialog wraps the content view in a container. Clearing that container's background
        // lets the sheet's own rounded layout show through.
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
        bottomSheetBehavior?.q0(5)

        val ivCancel = bottomSheet.findViewById<View>(R.id.button) as ImageView
        ivCancel.setOnClickListener { view -> onCancelDialogClicked(view) }
    }

    fun showLiveCard(liveCard: BatchDetailsModel.LiveCard?) {
        // A null card hides the whole block. A card with no image hides only the thumbnail, and a
        // card with no CTA hides only the start button.
        if (liveCard != null) {
            view!!.findViewById<View>(ViewIds.ll_zoom_live_new).visibility = View.VISIBLE
            val ivThumbnail = view!!.findViewById<View>(ViewIds.ll_zoom_live_new).findViewById<ImageView>(R.id.iv_thumbnail_zoom)
            val tvZoomText = view!!.findViewById<View>(ViewIds.ll_zoom_live_new).findViewById<TextView>(R.id.tv_zoom_text)
            val tvStartZoomClass = view!!.findViewById<View>(ViewIds.ll_zoom_live_new).findViewById<TextView>(R.id.tv_start_zoom)

            if (!TextUtils.isEmpty(liveCard.imageUrl)) {
                ivThumbnail.visibility = View.VISIBLE
                val fallbackDrawable = c.i.f.b_2.f(requireContext(), R.drawable.ic_go_live)
                ImageUtils.loadImage(ivThumbnail, liveCard.imageUrl, fallbackDrawable)
            } else {
                ivThumbnail.visibility = View.GONE
            }

            if (liveCard.cta != null) {
                // When the CTA exists but its text is empty, the button's visibility and text are
                // left as they were. The click listener is still attached.
                if (!TextUtils.isEmpty(liveCard.cta.text)) {
                    tvStartZoomClass.visibility = View.VISIBLE
                    tvStartZoomClass.text = liveCard.cta.text
                }
                tvStartZoomClass.setOnClickListener { view -> onLiveCardClicked(liveCard, view) }
            } else {
                tvStartZoomClass.visibility = View.GONE
            }

            view!!.findViewById<View>(ViewIds.ll_zoom_live).setOnClickListener { view ->
                onLiveCardCtaClicked(liveCard, view) }
        } else {
            view!!.findViewById<View>(ViewIds.ll_zoom_live_new).visibility = View.GONE
        }
    }

    fun startTest(testBaseModel: ContentBaseModel) {
        if (presenter().isAnalyticsEnabled()) {
            AppConstants.logEvent(context, "Test attempted OB")
        }
        // Native tests open the instructions screen with request code 69. All other tests open in
        // a web view with request code 70. Neither code is handled in onActivityResult.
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
     * Codes 112 and 104 (104 is the live class screen) reload the overview on success. Codes 122
     * and 123 first store the returned ADDRESS_ID, which falls back to -1 when the extra is
     * missing and becomes null when data is null. Then 122 reloads and 123 goes on to checkout. A
     * cancelled 122 or 123 still reloads.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == 112 && resultCode == Activity.RESULT_OK ->
                fetchOverview()
            requestCode == 104 && resultCode == Activity.RESULT_OK -> fetchOverview()
            requestCode == 122 && resultCode == Activity.RESULT_OK -> {
                addressType = data?.getIntExtra("ADDRESS_ID", -1)
                fetchOverview()
            }
            requestCode == 123 && resultCode == Activity.RESULT_OK -> {
                addressType = data?.getIntExtra("ADDRESS_ID", -1)
                // When the loaded model has no showSignUp value, -1 is passed.
                onCheckoutClicked(overViewModel?.overViewCourseModel?.metadata?.showSignUp ?: -1, false)
            }
            (requestCode == 122 || requestCode == 123) && resultCode == Activity.RESULT_CANCELED -> fetchOverview()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement OverviewListener. Other code uses listener!! on the assumption
        // that it is never null after attach.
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

    override fun onDestroy() {
        presenter().onDetach()
        // Disposing here ends both event subscriptions made in setupViews, so no socket or bus
        // event reaches this fragment after it is destroyed.
        disposables?.dispose()
        super.onDestroy()
    }

    /**
     * The flag is set on pause so the next onResume refreshes the course. onResume then clears it,
     * so a resume that does not follow a pause does not refresh.
     */
    override fun onPause() {
        isLoading = true
        // Both onPause and onResume call view!!, so they must only run while the fragment's view
        // exists.
        view!!.findViewById<ShimmerFrameLayout>(ViewIds.shimmer_view_container).e()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (isLoading)
            refreshCourse()
        isLoading = false
        view!!.findViewById<ShimmerFrameLayout>(ViewIds.shimmer_view_container).d()
    }


    override fun applyCouponFromModel(couponsModel: CouponsModel) {
        // The coupon is applied only when the coupon, its code and its redeemId are all present.
        // Otherwise the call does nothing.
        if (couponsModel.coupon != null && couponsModel.coupon?.code != null && couponsModel.coupon?.redeemId != null)
            presenter().applyCoupon(couponsModel.coupon?.code.toString(), couponsModel.coupon?.redeemId!!)
    }

    override fun onUpcomingLiveClicked(upcomingLiveModel: UpcomingLiveModel, position: Int) {
        startActivityForResult(
            AgoraLiveClassesActivity.createIntent(this.requireContext(), AppConstants.CourseType.MULTIPLE_COURSE.value.toString(), upcomingLiveModel.id.toString(),
                (upcomingLiveModel.liveCard?.isAgora != null && upcomingLiveModel.liveCard?.isAgora?.toInt() != 0)), 104
        )
        // The live dialog is dismissed after the activity is launched. Any exception from
        // dismissing it is only printed.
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
    override fun setupViews(view: View) {
        // The id defaults to 0 when the argument is missing, replacing the -1 set in the field.
        courseId = requireArguments().getInt("PARAM_COURSE_ID")
        // The coupon sheet is built here, before any subscriptions are set up, so that
        // cancelDialog and bottomSheetBehavior are ready as soon as the view is set up.
        cancelledDialogue()
        searchSubject = j.d.i0.a.d()
        disposables = CompositeDisposable()
        // Both streams are subscribed off the main thread and deliver on the main thread, so their
        // handlers can update views. Both are added to disposables, which are released in
        // onDestroy.
        disposables?.b((getAppInstance() as ClassplusApplication).socketEvents()
            .toObservable().subscribeOn(j.d.h0.a.b())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ event -> onSocketEvent(event) }, { e -> onErrorIgnored(e) })
        )

        disposables?.b((getAppInstance() as ClassplusApplication).rxBus().toObservable()
            .subscribeOn(j.d.h0.a.b())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ o -> onBooleanEvent(o) }, { e -> onErrorNoOp(e) })
        )

        listener!!.hideLoading()
        setupFooterRecyclerView()
        // this.view!! requires that setupViews runs after the fragment's view has been created.
        this.view!!.findViewById<RecyclerView>(ViewIds.rv_faculties).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        this.view!!.findViewById<View>(ViewIds.tv_view_all_faculties).setOnClickListener { view ->
            onFacultiesClick(view) }
        facultyAdapter = FacultyAdapter(this)
        this.view?.findViewById<RecyclerView>(ViewIds.rv_faculties)?.adapter = facultyAdapter
        this.view?.findViewById<TabLayout>(ViewIds.upcoming_tab_layout)?.setupWithViewPager(this.view?.findViewById(ViewIds.upcoming_view_pager), true)
        contentAdapter = LiveActionListenerHolder(requireContext(), this, presenter().getDataManager().getUserId())
        this.view?.findViewById<HeightWrappingViewPager>(ViewIds.upcoming_view_pager)?.adapter = contentAdapter
        this.view!!.findViewById<TextView>(ViewIds.tv_view_more_upcoming).setOnClickListener { view ->
            onReloadClick(view) }
        clickSource = activity?.intent?.getStringExtra("PARAM_CLICKED_SOURCE")


        this.view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout).setOnRefreshListener { onRefreshRetry() }
        this.view!!.findViewById<TextView>(ViewIds.tv_change_delivery).setOnClickListener { view ->
            onEditAddressClick(view) }

        this.view!!.findViewById<LinearLayout>(ViewIds.ll_state_selection).setOnClickListener { view ->
            onPhysicalAddressClicked(view) }
    }

    override fun startDownload(contentItem: ContentBaseModel, continueDownload: Boolean) {

        val application =
            activity?.application as ClassplusApplication
        val filePath = application.buildDownloadFactory(true)

        (getAppInstance() as ClassplusApplication).setSecuredDownloads(contentItem.securedDownloads ?: -1)
        (getAppInstance() as ClassplusApplication).setDownloadMode(2)

        val contentId = contentItem.id

        // When continueDownload is true, this method never starts a download. It asks for
        // confirmation and, on yes, passes the request to cancelDownload.
        if (continueDownload) {
            val confirmDialogFragment = ConfirmationDialog.newInstance(getString(R.string.no), getString(R.string.yes), getString(R.string.are_you_sure_wanna_cancel_offline_download), null)
            confirmDialogFragment.setListener(object : ConfirmationDialog.OptionClickListener {
                override fun onPositiveOptionClick() {
                    // A null file path skips the cancel call, even after the user confirms.
                    filePath?.let {
                        presenter().cancelDownload(contentId.toString(),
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
            // The branch depends on two sources together: whether the tracker holds the file, and
            // the status saved through the presenter for this content id. A status of -1 with no
            // file starts a fresh download. A status of -1 with the file present only records
            // status 3. Status 3 with no file clears the stale record and downloads again. Status
            // 0 saves the record and downloads without checking the tracker. Any other combination
            // does nothing.
            if (appComponent?.isDownloaded(Uri.parse(contentItem.url)) == false &&
                presenter().getDownloadStatus(contentId.toString()) == -1
            ) {

                // The old record is deleted before it is saved again, so each content id keeps a
                // single download entry.
                presenter().deleteDownload(contentId.toString())
                presenter().saveDownload(contentItem, courseId)
                appComponent?.download(
                    childFragmentManager,
                    contentItem.name,
                    Uri.parse(contentItem.url), ".m3u8", filePath, false, contentItem.host
                )
            } else if (appComponent?.isDownloaded(Uri.parse(contentItem.url)) == true &&
                presenter().getDownloadStatus(contentId.toString()) == -1
            ) {

                // The file already exists, so only the saved record is brought into line with
                // status 3 and no new download is started.
                contentItem.status = 3
                presenter().saveDownload(contentItem, courseId)
            } else if (appComponent?.isDownloaded(Uri.parse(contentItem.url)) == false &&
                presenter().getDownloadStatus(contentId.toString()) == 3
            ) {

                presenter().deleteDownload(contentId.toString())
                presenter().saveDownload(contentItem, courseId)
                appComponent?.download(
                    childFragmentManager,
                    contentItem.name,
                    Uri.parse(contentItem.url), ".m3u8", filePath, false, contentItem.host
                )
            } else if (presenter().getDownloadStatus(contentId.toString()) == 0) {

                presenter().saveDownload(contentItem, courseId)
                appComponent?.download(
                    childFragmentManager,
                    contentItem.name,
                    Uri.parse(contentItem.url), ".m3u8", filePath, false, contentItem.host
                )
            }
        }
    }

    override fun openFreeContent() {
        val intent = Intent(requireContext(), ContentActivity::class.java)
        intent.putExtra("PARAM_COURSE_NAME", view!!.findViewById<TextView>(ViewIds.tv_course_name).text)
        intent.putExtra("PARAM_COURSE_ID", courseId)
        intent.putExtra("PARAM_FOLDER_ID", -1)
        intent.putExtra("PARAM_IS_FREE_CONTENT", 1)
        // The value stored under PARAM_AMOUNT is the host's courseId. It is null when listener is
        // null.
        intent.putExtra("PARAM_AMOUNT", listener?.courseId)
        startActivity(intent)
    }


    companion object {
        /**
         * Creates a new instance of this fragment for the given course.
         *
         * @param courseId id of the course, passed as an argument.
         * @return A new instance of this fragment.
         */
        fun newInstance(courseId: Int, isFromCourseOverview: Boolean): CourseOverviewFragment {
            val fragment = CourseOverviewFragment()
            val bundle = Bundle()
            bundle.putInt("PARAM_COURSE_ID", courseId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
