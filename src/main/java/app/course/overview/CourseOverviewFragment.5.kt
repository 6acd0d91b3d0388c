package app.course.overview

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Annotation
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.core.data.analytics.Analytics
import app.main.core.data.analytics.helper.PreferenceHelper
import app.ui.base.BaseFragment
import app.main.core.ui.screens.common.isValidString
import app.main.core.ui.screens.common.orFalse
import app.main.core.ui.screens.common.toVisibility
import app.main.core.ui.screens.offline.listener.CoursePageListener
import app.main.core.ui.screens.store.course.content.CourseDownloadHelper
import app.main.core.ui.screens.store.course.overview.live.LiveActionListenerHolder
import app.main.core.ui.screens.store.course.overview.live.UpcomingLiveAdapter
import app.ui.datepicker.AppConstants
import app.ui.datepicker.DateUtils
import app.ui.datepicker.ImageUtils
import app.ui.datepicker.Logger
import co.classplus.app.data.model.videostore.course.CourseFooterModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.ui.custom.ExpandableTextView
import co.tarly.uthly.R
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.ArrayList
import java.util.HashMap
import javax.inject.Inject

class CourseOverviewFragment: BaseFragment(),
    OverviewView,
    CourseDownloadHelper.DownloadCallback,
    CouponsAdapter.CouponCallback,
    CouponInfoAdapter.CourseActionListener,
    FacultyAdapter.FacultyListener,
    UpcomingLiveAdapter.Listener,
    LiveActionListenerHolder.ContentCallback{

    @Inject
    lateinit var presenter: OverviewPresenter<OverviewView>

    @Inject
    lateinit var analyticsHelper: PreferenceHelper

    /**
     * -1 marks a course id that has not been set yet.
     */
    private var courseId = -1
    private var addressId: Int? = -1
    private lateinit var addressDialog: f.m.a.g.r.a

    private var adapter: CourseDownloadHelper? = null
    private var priceDetailsAdapter: PriceDetailsAdapter? = null
    private var copyText: String? = null
    private var overViewModel: GetOverviewModel.OverViewModel? = null

    private lateinit var titleView: TextView
    private lateinit var couponCodeInput: EditText
    private lateinit var couponActionView: TextView

    private var footerAdapter: CourseFooterAdapter? = null
    private var facultyAdapter: FacultyAdapter? = null
    private var contentAdapter: UpcomingLiveAdapter? = null
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>

    private var clickSource: String? = null

    private var selectedState: GetOverviewModel.States? = null
    private var freeContentExpanded: Boolean = false

    private var downloadManager: CoursePageListener? = null

    companion object {

        /**
         * Only the course id goes into the arguments bundle under "PARAM_COURSE_ID".
         */
        fun newInstance(courseId: Int,expandFreeContent : Boolean): CourseOverviewFragment =
            CourseOverviewFragment().apply {
                arguments = Bundle().apply {
                    putInt("PARAM_COURSE_ID", courseId)
                }
            }
    }

    private var listener: OverviewListener? = null

    /**
     * These are callbacks to the host screen. All calls from this fragment go through the nullable
     * listener field, apart from the !! calls in the student preview path.
     */
    interface OverviewListener {

        fun onCourseSelected(price: Long)

        fun onOverviewLoaded(metadata: GetOverviewModel.MetaData, model: GetOverviewModel.OverViewModel)

        fun onTabSelected(position: Int, source: String)

        fun applyCoupon(courseId: Int?)

        fun hideCouponSection()

        fun hideCouponSheet()

        fun onCouponApplied(code: String)

        fun onCouponsLoaded()

        fun onLoadingChanged(recommendedCourseAvailable: Boolean)

        fun onCourseClosed()

        fun hideLoader()

        fun hideLoading()

        fun onAddToMyCourse()

        fun getCourseId(): Long

        fun onCallRequested(courseName: String?)

        fun onActionTriggered(action: String, actionedFor: Boolean)

        fun onSocialLinksLoaded(socialLinks: GetOverviewModel.SocialLinks)
    }

    private var isPurchased = false

    /**
     * This holds the coupon state as an integer code.
     */
    private var couponStatus = 0

    /**
     * This renders the whole overview from one model. Each section is shown or hidden
     * independently, and most views are reached with view?., so calling this while the view is
     * gone does nothing.
     */
    @SuppressLint("SetTextI18n")
    override fun showOverview(models: GetOverviewModel.OverViewModel?, savedSelectedState: GetOverviewModel.States) {
        view?.findViewById<LinearLayout>(R.id.ll_data_present)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.ll_no_connection)?.visibility = View.GONE
        overViewModel = models
        view?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
            ?.e()
        // The shimmer placeholder is hidden as soon as data arrives, before the sections are
        // bound.
        view?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)?.visibility = View.GONE

        models?.overViewCourseModel?.metadata?.let {

            // The host is notified only when metadata is present; a model without metadata skips
            // both the callback and the analytics.
            listener?.onOverviewLoaded(it,models)
            view?.findViewById<ImageView>(R.id.iv_featured_course)?.visibility =
                if (it.isFeatured == AppConstants.YesNo.YES.value) {
                    VISIBLE
                } else {
                    GONE
                }

            // Analytics building is wrapped so that a failure while collecting attributes is only
            // logged and the rest of the overview still renders.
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
                            // totalPayableAmount is in minor units, so it is divided by 100. For
                            // example, 49900 gives "499.0" here and "499.00" where %.2f is used.
                            // Both role branches yield the same value.
                            priceDetails.totalPayableAmount.div(100F).toString()
                        } else {
                            priceDetails.totalPayableAmount.div(100F).toString()
                        }
                }
                // The click source is attached only when it is a valid string.
                if (clickSource.isValidString()) {
                    eventAttribs["clickSource"] =
                        clickSource.toString()
                }
                eventAttribs.let { prop -> Analytics.trackEvent(requireContext(), prop) }
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }


        // The course-overview click is sent for students only, with the name passed through
        // toString, so a missing name is sent as "null".
        if (presenter.isStudent()) {
            sendAnalyticsEvent(
                "Course Overview Click",
                courseId,
                models?.overViewCourseModel?.details?.name.toString()
            )
        }

        // showSignUp is used as the access flag, with -1 when the metadata is missing. The click
        // handlers below receive this same value.
        val hasAccess = models?.overViewCourseModel?.metadata?.showSignUp ?: -1

        val goLiveCard = models?.overViewCourseModel?.goLiveCard
        showGoLiveCard(goLiveCard)

        // The legacy live card is bound only when the newer card is not already visible, so
        // showGoLiveCard must run first. Reordering these calls can show both cards at once.
        if (view?.findViewById<View>(R.id.ll_live_stream_new)?.visibility != VISIBLE)
            bindLiveStream(models?.overViewCourseModel?.liveCard)

        bindZoomLiveCard(models?.overViewCourseModel?.zoomLiveCard)


        // This stores the purchase state in the field, so the adapter update below and the
        // change-address visibility use this load's value.
        isPurchased = models?.overViewCourseModel?.metadata?.isPurchased == AppConstants.YesNo.YES.value

        models?.overViewCourseModel?.upcomingLiveClasses?.let {
            view?.findViewById<TextView>(R.id.tv_upcoming_label)?.text = it.text
            view?.findViewById<TextView>(R.id.upcoming_sub_heading)?.text = it.subText

            it.upcomingLiveClasses?.let { contents ->
                view?.findViewById<LinearLayout>(R.id.ll_upcoming_new)?.visibility =
                    contents.isNotEmpty().toVisibility()
                // "View more" needs more than one upcoming class and the server flag set to YES.
                view?.findViewById<TextView>(R.id.tv_view_more_upcoming)?.visibility =
                    (contents.size > 1 && it.isViewAllEnabled == AppConstants.YesNo.YES.value).toVisibility()
                contentAdapter?.updateItems(true, isPurchased, contents)
            }
        }

        val coownerMeta = models?.overViewCourseModel?.coownerMeta
        if (coownerMeta != null) {
            view?.findViewById<TextView>(R.id.tv_faculties_label)?.text = models?.overViewCourseModel?.coownerMeta?.header
            // The new badge shows only when isNew is exactly true.
            view?.findViewById<ImageView>(R.id.iv_faculties_new_badge)?.visibility = (models?.overViewCourseModel?.coownerMeta?.isNew == true).toVisibility()
        }

        val coownerList = models?.overViewCourseModel?.coownerList
        if (coownerList != null) {
            // The faculty list is cleared before refilling, so repeated loads do not append
            // duplicates.
            facultyAdapter?.clearItems()
            facultyAdapter?.addItems(requireContext(), coownerList)
        } else {
            view?.findViewById<LinearLayout>(R.id.ll_faculties_rv)?.visibility = GONE
            view?.findViewById<LinearLayout>(R.id.ll_faculties_label)?.visibility = GONE
        }


        val likes = models?.overViewCourseModel?.likes

        // Likes show only when there is an icon and a non-empty count other than "0". A missing
        // value leaves the views as they were.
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
        // A null label hides both the container and its text. A present label with empty text
        // hides only the text.
        if (label == null) {
            view?.findViewById<LinearLayout>(R.id.llLabel)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_label_data)?.visibility = View.GONE
        }
        models?.overViewCourseModel?.label?.let { labelModel ->
            if (DateUtils.isTextNotEmpty(labelModel.text)) {
                view?.findViewById<TextView>(R.id.tv_label_data)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.tv_label_data)?.text = labelModel.text
                if (labelModel.txtColor.isNotEmpty()) {
                    // Color.parseColor throws IllegalArgumentException on an unrecognised color
                    // string, and no catch guards it here.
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
        // The sampling info shows only when the text is non-empty. The text color is applied only
        // when given.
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
            for (category in categories) {
                // Every category and subcategory name is followed by a space, leaving a trailing
                // space. For example, Math with sub Algebra gives "Math Algebra ".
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

        models?.overViewCourseModel?.let {
            view?.findViewById<LinearLayout>(R.id.ll_state_selection)?.visibility =
                (!it.states.isNullOrEmpty()).toVisibility()
        }
        selectedState = savedSelectedState

        // The label text changes only for a non-empty state name. The selected state itself is
        // stored regardless.
        if(!TextUtils.isEmpty(savedSelectedState.name)){
            view?.findViewById<TextView>(R.id.tv_state_selected)?.text = "Purchasing in ${selectedState?.name}"
        }

        models?.overViewCourseModel?.physicalShipment?.let { shipment ->

            view?.findViewById<View>(R.id.cl_offline_delivery)?.visibility =
                shipment.isPhysicalDeliveryEnabled.orFalse().toVisibility()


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

                // This overwrites the "Purchasing in ..." text set from the saved state above.
                // With physical delivery enabled, the row prompts for an address instead, so the
                // order of these two writes matters.
                view?.findViewById<TextView>(R.id.tv_state_selected)
                    ?.text = getString(R.string.select_address)

                view?.findViewById<TextView>(R.id.tv_tentative_days)?.visibility =
                    shipment.tentativeDeliveryDays.isValidString().toVisibility()

            }

            // State selection is shown only to students when physical delivery is enabled,
            // overriding the states-based visibility set above.
            view?.findViewById<LinearLayout>(R.id.ll_state_selection)?.visibility =
                (shipment.isPhysicalDeliveryEnabled.orFalse() && presenter.isStudent()).toVisibility()
        }


        // The address id is cleared and the shipment card hidden on every load. A later load
        // without a shipment address then does not keep the previous address id or card.
        addressId = null
        view?.findViewById<View>(R.id.cl_shipment_delivery)?.visibility = GONE

        models?.overViewCourseModel?.userShipmentAddress?.let { address ->

            if (presenter.isStudent()) {

                view?.findViewById<View>(R.id.cl_shipment_delivery)?.visibility =
                    VISIBLE

                // This hides state selection after the physical-shipment block may have shown it.
                // When a saved student address exists, it takes precedence, so this must stay
                // after that block.
                view?.findViewById<LinearLayout>(R.id.ll_state_selection)?.visibility =
                    GONE

                view?.findViewById<TextView>(R.id.tv_delivery_phone_number)?.text =
                    address.phoneNumber
                view?.findViewById<TextView>(R.id.tv_shipment_address)?.text =
                    address.address

                addressId = address.deliveryAddressId

                view?.findViewById<TextView>(R.id.tv_change_delivery)?.visibility =
                    (!isPurchased).toVisibility()

            }

        }

        // The web link is only ever made visible here, never hidden, so it relies on its layout
        // default.
        if (models?.overViewCourseModel?.details?.isAvailableOnWeb == 1)
            view?.findViewById<LinearLayout>(R.id.ll_view_on_web)?.visibility = View.VISIBLE


        ImageUtils.loadImageRes(
            view?.findViewById(R.id.iv_course_cover),
            models?.overViewCourseModel?.details?.thumbnail,
            R.drawable.course_placeholder
        )

        val thumbnail = models?.overViewCourseModel?.details?.thumbnail

        // With a thumbnail, the cover's foreground overlay is removed. Without one, the course
        // name is drawn over the placeholder.
        if (!TextUtils.isEmpty(thumbnail)) {
            view?.findViewById<FrameLayout>(R.id.layout_iv_cover)?.foreground = null
        } else {
            view?.findViewById<TextView>(R.id.tv_cover_course_name)?.text =
                models?.overViewCourseModel?.details?.name
        }

        view?.findViewById<TextView>(R.id.tv_course_name)?.text =
            models?.overViewCourseModel?.details?.name


        // The host is given the course name, which may be null, on every load.
        listener?.onCallRequested(models?.overViewCourseModel?.details?.name)

        if (TextUtils.isEmpty(models?.overViewCourseModel?.details?.shareUrl)) {
            view?.findViewById<LinearLayout>(R.id.ll_share_btn)?.visibility = View.GONE
            view?.findViewById<ImageView>(R.id.ll_share_course)?.visibility = View.GONE

        } else {
            copyText = models?.overViewCourseModel?.details?.shareUrl
            view?.findViewById<LinearLayout>(R.id.ll_share_btn)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.ll_share_btn)?.setOnClickListener {
                onShareClick(models, this, it)
            }

            view?.findViewById<TextView>(R.id.tv_emblem_viewAllCoupons)?.setOnClickListener {

                expandBottomSheet(this,it)
            }

            view?.findViewById<ImageView>(R.id.ll_share_course)?.setOnClickListener {
                onShareIconClick(this, models,it)
            }
        }

        if (TextUtils.isEmpty(models?.overViewCourseModel?.details?.shareStatus)) {
            view?.findViewById<TextView>(R.id.tv_share_status)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.tv_share_status)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_share_status)?.text =
                models?.overViewCourseModel?.details?.shareStatus
        }

        // An expiry date takes the place of duration, converted from the GMT "Z" format to a
        // day-month-year display.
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

        // Text is set before the trim lengths are read, so "read more" reflects this description.
        // It appears only when the trimmed length is shorter than the full one.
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

        view?.findViewById<LinearLayout>(R.id.ll_resources)
            ?.setOnClickListener {
                onEnrollNowClick(hasAccess, this, it)
            }

        // For users who must sign up, the content row prompts sign-up and hides its arrow. The
        // click handler still receives hasAccess.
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
            // The three counts are non-null here, so the !! cannot throw. Either all three blocks
            // show (all zero or all positive), or only the zero-count ones are hidden. Example:
            // videos=3, files=0, tests=2 hides only the file block. A block already hidden by an
            // earlier load is never made visible again on the mixed path.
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
        // A null count is formatted as "null" by the formatter rather than throwing. For example,
        // 12 gives "12" on one line and "Videos" on the next.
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

        // && binds tighter than ||, so this reads (restriction allowed-or-restricted AND has
        // texts) OR (sampling enabled AND showHint AND non-empty hint). Either half alone makes
        // the restriction icon visible.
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

        // The disclaimer is shown to students only, and only when a disclaimer model exists.
        val disclaimerVisible = videoDisclaimer != null && presenter.isStudent()

        view?.findViewById<LinearLayout>(R.id.ll_student_video_restriction)?.visibility =
            disclaimerVisible.toVisibility()

        view?.findViewById<LinearLayout>(R.id.ll_student_video_restriction)?.setOnClickListener {
            onVideoDisclaimerClicked(disclaimerVisible, videoDisclaimer, this, it)
        }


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
                onResellerCallClicked(this, models, it)
            }

            if (models?.overViewCourseModel?.createdBy?.sharedPermissions != null) {
                // The permissions link needs at least one shared permission. canEditPermissions ==
                // 1 switches the label from view to edit.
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
                        onViewPermissionsClicked(this, models, it)
                    }
                } else {
                    view?.findViewById<TextView>(R.id.tv_view_permissions)?.visibility = View.GONE
                }
            } else {
                view?.findViewById<TextView>(R.id.tv_view_permissions)?.visibility = View.GONE
            }
        }
        if (models?.overViewCourseModel?.priceDetails != null) {
            // This is the non-preview path, where buyer pricing is shown and the preview block is
            // hidden. Preview courses either show reseller pricing, when resale pricing and the
            // price-details flag exist, or fall back to the same buyer layout.
            if (models.overViewCourseModel?.priceDetails?.isPreview == AppConstants.YesNo.NO.value) {

                view?.findViewById<LinearLayout>(R.id.ll_un_purchased)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.ll_price_preview)?.visibility = View.GONE

                models.overViewCourseModel?.priceDetails?.coursePrice.also { coursePrice ->
                    models.overViewCourseModel?.priceDetails?.discount.also { courseDiscount ->
                        models.overViewCourseModel?.priceDetails?.handlingCharges.also { internetHandlingCharges ->

                            view?.findViewById<TextView>(R.id.tv_price)?.text =
                                String.format("%s%.2f", getString(R.string.rupee_symbol), coursePrice)
                            // The discount row is only filled for a positive discount. A null or
                            // zero discount hides the row, and nothing here makes it visible
                            // again.
                            if (courseDiscount != null && courseDiscount > 0)
                                view?.findViewById<TextView>(R.id.tv_discount)?.text = String.format(
                                    "-%s%.2f",
                                    getString(R.string.rupee_symbol),
                                    courseDiscount
                                )
                            else view?.findViewById<LinearLayout>(R.id.ll_course_discount)?.visibility =
                                View.GONE

                            // The handling-charges row shows only for a positive charge. The text
                            // is still formatted below, so a null charge renders as "null" in a
                            // hidden row.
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
                                    // -1 is treated as "no total": the whole price-details block
                                    // is hidden instead of showing a formatted amount.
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
                        // The cast only succeeds when the string resource carries styling spans
                        // such as <annotation>. A plain string gives a ClassCastException, which
                        // the catch below logs, leaving the T&C text unset.
                        val text = getText(R.string.video_store_t_c) as SpannedString
                        val s = SpannableStringBuilder(text)
                        val annotations = text.getSpans(0, text.length, Annotation::class.java)

                        if (!annotations.isNullOrEmpty()){
                            for (annotation in annotations) {
                                // Only annotations with key "click" become links. The span is
                                // copied onto a fresh builder at the same start and end offsets,
                                // so the resource text itself is not modified.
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
                                            // The course status is added only when
                                            // getCourseStatusText returns a value.
                                            getCourseStatusText()?.apply {
                                                analyticsEventProperties["courseStatus"] =
                                                    this

                                            }
                                            Analytics.trackTncClick(
                                                requireActivity(),
                                                analyticsEventProperties
                                            )

                                            Logger.openUrl(requireContext(), models.overViewCourseModel?.details?.tncUrl)
                                        }



                                        override fun updateDrawState(ds: TextPaint) {
                                            super.updateDrawState(ds)
                                            ds.isUnderlineText = true
                                            ds.color = ContextCompat.getColor(requireContext(), R.color.link)
                                        }
                                    }
                                    // EXCLUSIVE_EXCLUSIVE keeps the clickable range from growing
                                    // if text is later inserted at its edges.
                                    s.setSpan(clickableSpan, text.getSpanStart(annotation),
                                        text.getSpanEnd(annotation),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                            }
                        }

                        view?.findViewById<TextView>(R.id.tv_t_c)?.text = s
                        // Without LinkMovementMethod, ClickableSpan.onClick is never delivered.
                        // The transparent highlight suppresses the tap flash over the link.
                        view?.findViewById<TextView>(R.id.tv_t_c)?.movementMethod = LinkMovementMethod.getInstance()
                        view?.findViewById<TextView>(R.id.tv_t_c)?.highlightColor = Color.TRANSPARENT


                    } catch (e: java.lang.Exception) {
                        Logger.logException(e)
                    }
                }

                // A price breakup takes precedence over resale pricing. Only one of them drives
                // the pricing link, and with neither, the link is hidden.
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
                        onInfoClicked(this, models, it)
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
                        onResalePricingClick(this, it)
                    }

                }   else {
                    view?.findViewById<TextView>(R.id.tv_resale_pricing)?.visibility = View.GONE
                }

            } else {
                // The reseller preview requires both resale pricing and the isPriceDetails flag to
                // be present. Otherwise the buyer layout is used even for a preview.
                if (models.overViewCourseModel?.priceDetails?.resalePricing != null &&
                    models.overViewCourseModel?.priceDetails?.isPriceDetails != null
                ) {
                    view?.findViewById<LinearLayout>(R.id.ll_price_preview)?.visibility =
                        View.VISIBLE
                    view?.findViewById<LinearLayout>(R.id.ll_un_purchased)?.visibility = View.GONE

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
                            // This is the same annotation-to-link conversion as the course T&C,
                            // but bound to the pricing T&C URL and applied to the checkbox label.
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

                            // The checkbox starts checked every time the overview is rendered. Any
                            // earlier user toggle is reset.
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

                    val priceVisibility =
                        models.overViewCourseModel?.priceDetails?.isPriceDetails == AppConstants.YesNo.YES.value
                    // Course price and discount are shown only when both are non-null. If either
                    // is missing, the resale price block is hidden as a whole.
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

                                                // The T&C click is tracked per role before the URL
                                                // is opened.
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
                            onInfoClick(this, it)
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

        // Without a payment summary, the price list is reset to an empty adapter before loading.
        // Guest price details are added only when hasAccess passes orFalse.
        if (models?.overViewCourseModel?.paymentSummary == null) {
            view?.findViewById<LinearLayout>(R.id.ll_payment_summary)?.visibility =
                View.GONE
            view?.findViewById<RecyclerView>(R.id.rvPriceDetails)?.layoutManager =
                LinearLayoutManager(
                    context,
                    LinearLayoutManager.VERTICAL,
                    false
                )
            // A fresh, empty price adapter is created on each load, so earlier rows are dropped
            // before loadPriceDetails fills it.
            priceDetailsAdapter = PriceDetailsAdapter(arrayListOf())
            view?.findViewById<RecyclerView>(R.id.rvPriceDetails)?.adapter = priceDetailsAdapter
            if (hasAccess.orFalse()) {
                showGuestPriceDetails()
            }
            loadPriceDetails()

        } else {
            view?.findViewById<LinearLayout>(R.id.ll_payment_summary)?.visibility =
                View.VISIBLE
            // The amount is appended as-is, with no two-decimal formatting, unlike the prices
            // above.
            view?.findViewById<TextView>(R.id.tv_amount_paid)?.text =
                getString(R.string.rupee_symbol) + models?.overViewCourseModel?.paymentSummary?.amount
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

        if (models?.overViewCourseModel?.chatUser == null) {
            view?.findViewById<LinearLayout>(R.id.ll_chat)?.visibility = View.GONE
        } else {
            view?.findViewById<LinearLayout>(R.id.ll_chat)?.visibility = View.VISIBLE
            // chatUser is non-null in this branch and is captured for the click handler.
            models.overViewCourseModel?.chatUser.let { chatUser->
                view?.findViewById<LinearLayout>(R.id.ll_chat)?.setOnClickListener {
                    onTalkToTutorClick(hasAccess, this, models, chatUser, it)
                }
            }
        }

        models?.overViewCourseModel?.freeContent?.let { freeContent ->

            if (freeContent.size > 0) {

                val displayedContents: MutableList<SubCatContentModel> = mutableListOf()

                // With more than three free items, only the first three are listed, and the
                // container's click toggles expansion. For example, 5 items show indices 0 to 2.
                val shouldShowCollapsed = freeContent.size > 3

                // Only the first three free items are listed when there are more
                if (shouldShowCollapsed) {
                    for (i in 0 until 3) {
                        displayedContents.add(freeContent[i])
                    }
                } else {
                    displayedContents.addAll(freeContent)
                }

                // These locals shadow the fragment's isPurchased and courseId fields inside this
                // block. The adapter receives the metadata id, falling back to 0, not the argument
                // course id.
                val isPurchased =
                    models.overViewCourseModel?.metadata?.isPurchased == AppConstants.YesNo.YES.value
                // Free-content download permission here depends only on the tutor role.
                val canDownloadFreeContent = presenter.isTutor()
                val courseId = models.overViewCourseModel?.metadata?.id ?: 0

                adapter = CourseDownloadHelper(
                    displayedContents,
                    this,
                    isPurchased,
                    canDownloadFreeContent,
                    courseId
                )

                // The page listener must be set after the helper is created. Each load builds a
                // new helper, which replaces the previous adapter.
                adapter?.setCoursePageListener(this.downloadManager)

                view?.findViewById<RecyclerView>(R.id.rvFreeContent)?.layoutManager =
                    LinearLayoutManager(requireContext())
                view?.findViewById<RecyclerView>(R.id.rvFreeContent)?.adapter = adapter
                view?.findViewById<LinearLayout>(R.id.llFreeContentContainer)?.visibility =
                    View.VISIBLE


                view?.findViewById<LinearLayout>(R.id.llFreeContentContainer)?.setOnClickListener {
                    toggleFreeContent(this, shouldShowCollapsed, it)
                }
            }
        }


        // Tutor footer precedence is: unset reseller price first, then unpublished, then preview.
        // Only when none of these applies does the footer action container replace the single
        // bottom button.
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
            // The header actions are for non-tutors only.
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
                onShareSocialClick(models, this, it)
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
                        onLikeCourseClicked(hasAccess, this, models, metadata, it)
                    }
                }
            }


            // For students, the bottom buy button is shown only on preview courses with a positive
            // payable amount.
            if (models?.overViewCourseModel?.priceDetails?.isPreview == AppConstants.YesNo.YES.value) {
                view?.findViewById<LinearLayout>(R.id.ll_bottom_btn)?.visibility = View.VISIBLE
                // Both the amount and the listener are dereferenced with !!. A null payable amount
                // or an unattached listener throws here. Purchase wiring happens only for a
                // positive amount; zero hides the bottom button.
                if (models.overViewCourseModel?.priceDetails?.totalPayableAmount!! > 0) {
                    // The listener is told the payable amount before the buy button is wired, so
                    // the host holds the price before any click can occur.
                    listener!!.onCourseSelected(models.overViewCourseModel?.priceDetails?.totalPayableAmount!!)
                    listener!!.onLoadingChanged(models.overViewCourseModel?.metadata?.isRecommendedCourseAvailable == AppConstants.YesNo.YES.value)

                    models.overViewCourseModel?.endSessionCard?.let { endSessionCard ->
                        showTrialSheet(endSessionCard, hasAccess)
                    }

                    view?.findViewById<Button>(R.id.btn_bottom)?.setOnClickListener {
                        onBuyClicked(models, this, hasAccess, it)
                    }
                } else {
                    view?.findViewById<LinearLayout>(R.id.ll_bottom_btn)?.visibility = View.GONE
                }

            } else {
                view?.findViewById<LinearLayout>(R.id.ll_bottom_btn)?.visibility = View.GONE
            }
        }
    }

}
