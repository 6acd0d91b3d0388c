/*
 * Shows a course's detail screen and carries the purchase of the course from checkout to payment.
 * The overview fragment reports the user's choices through listener callbacks, and these only
 * store them in fields. Checkout reads those fields into the presenter's order call, and the
 * presenter answers with onOrderCreated. The order is then paid through the data manager, and a
 * PAID result goes back to the presenter as the purchase. The order id is kept between these steps
 * and cleared once the purchase completes; the presenter is attached in onCreate and detached in
 * onDestroy.
 */
package co.classplus.app.ui.common.videostore.batchdetail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.course.overview.CourseOverviewFragment
import app.data.DataManager
import app.data.analytics.EventTracker
import app.ui.datepicker.ChatTimeFormatter
import app.ui.onlineoverview.presenter.OnlineOverviewPresenter
import app.ui.onlineoverview.presenter.OnlineOverviewView
import app.utils.rx.SchedulerProvider
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.ResellPermissionModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.tarly.uthly.R
import com.google.gson.JsonObject
import javax.inject.Inject

/**
 * A course's detail screen: its title over the course overview. Started with the course id and, while the
 * overview loads, the course name as the title. Buying the course: the overview's checkout creates the order
 * with the coupon and address it handed on, the payment service is asked to pay it, and a paid order is
 * purchased. Its owner publishes it from the overview's footer, and features or deletes it from the buttons
 * under the title; the course's batch tabs show there in their batch's order, and the screen's survey opens.
 */
class OnlineBatchDetailActivity : AppCompatActivity(), CourseOverviewFragment.OverviewListener, OnlineOverviewView {

    companion object {
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_COURSE_NAME = "PARAM_COURSE_NAME"
    }

    /**
     * -1 when the start intent carries no course id; it is then sent as is to every presenter call
     * and to the overview fragment.
     */
    private var courseId = -1
    private lateinit var tvTitle: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvBatchTabs: TextView
    private var batchTabs: List<JsonObject> = emptyList()

    /** The loaded course's metadata and overview, the value its footer selected, and the coupon state. */
    var metaData: GetOverviewModel.MetaData? = null
        private set
    var overview: GetOverviewModel.OverViewModel? = null
        private set
    var selectedValue: Long? = null
        private set
    /**
     * 1 means the user claimed a coupon: only then do checkout and the purchase send redeemId and
     * appliedCouponCode, and any other value sends them as null.
     */
    private var couponStatus = 0
    private var appliedCouponCode: String? = null
    private var redeemId: String? = null
    /**
     * Filled by applyCoupon; checkout sends it only when greater than 0, so 0 or a negative id
     * counts as no address.
     */
    private var deliveryAddressId: Int? = null
    /**
     * Set by onOrderCreated and passed to every later checkout, so the presenter gets the existing
     * order; onPurchaseComplete clears it, so the next checkout goes out without one.
     */
    private var orderId: String? = null

    @Inject
    lateinit var presenter: OnlineOverviewPresenter<OnlineOverviewView>
    @Inject
    lateinit var dataManager: DataManager
    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as ClassplusApplication).component.inject(this)
        presenter.onAttach(this)
        setContentView(R.layout.activity_online_batch_detail)
        tvTitle = findViewById(R.id.tv_title)
        progressBar = findViewById(R.id.progress_bar)
        courseId = intent.getIntExtra(PARAM_COURSE_ID, -1)
        tvTitle.text = intent.getStringExtra(PARAM_COURSE_NAME)
        tvBatchTabs = findViewById(R.id.tv_batch_tabs)
        // Toggles the flag: a featured course (1) is sent 0, and anything else, including no
        // metadata yet, is sent 1.
        findViewById<View>(R.id.btn_feature_course).setOnClickListener { presenter.markFeatured(courseId, 1 - (metaData?.isFeatured ?: 0)) }
        findViewById<View>(R.id.btn_delete_course).setOnClickListener { presenter.deleteCourse(courseId) }
        // Only on first creation: after a recreation the fragment manager restores the overview
        // fragment itself, and the tabs and survey are not fetched again.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_container, CourseOverviewFragment.newInstance(courseId, false))
                .commit()
            presenter.getBatchTab(courseId)
            presenter.showSurvey(this, courseId.toString())
        }
    }

    /** Publishes (1) or unpublishes (0) the course, for its owner. */
    fun updateCourseStatus(status: Int) = presenter.updateCourseStatus(courseId, status)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The permissions edited on the resell screen come back under the same key its intent
        // used; a cancelled result or a missing list sends nothing.
        if (requestCode == CourseOverviewFragment.COURSE_PERMISSIONS_REQ_CODE && resultCode == RESULT_OK) {
            data?.getParcelableArrayListExtra<ResellPermissionModel>("PARAM_PERMISSIONS")?.let { presenter.updateSharedPermissions(courseId, it) }
        }
    }

    override fun getCourseId(): Long = courseId.toLong()

    override fun onOverviewLoaded(metaData: GetOverviewModel.MetaData?, overviewModel: GetOverviewModel.OverViewModel?) {
        this.metaData = metaData
        overview = overviewModel
        // The server's name replaces the one from the intent only when present.
        overviewModel?.overViewCourseModel?.details?.name?.let { tvTitle.text = it }
        progressBar.visibility = View.GONE
        // The owner buttons show only when isOwn() returns 1, so with no metadata they stay
        // hidden.
        findViewById<View>(R.id.ll_owner_actions).visibility = if (metaData?.isOwn() == 1) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.btn_feature_course).setText(if (metaData?.isFeatured == 1) R.string.unfeature_course else R.string.feature_course)
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    override fun hideLoading() {
        progressBar.visibility = View.GONE
    }

    override fun hideLoader() = hideLoading()

    override fun onCourseSelected(courseId: Long) {
        selectedValue = courseId
    }

    override fun onActionTriggered(item: String?, isChecked: Boolean) {
        // The boolean is logged under couponLoaded, next to the course id.
        EventTracker.log("course", item.toString(), mapOf("courseId" to courseId, "couponLoaded" to isChecked))
    }

    /**
     * The position becomes the coupon status (1 = coupon claimed) and the message becomes the
     * coupon code, until onCouponApplied sets a new one.
     */
    override fun onTabSelected(position: Int, actionMsg: String?) {
        couponStatus = position
        appliedCouponCode = actionMsg
    }

    /**
     * The number is kept as the redeem id that goes with a claimed coupon.
     */
    override fun onCallRequested(number: String?) {
        redeemId = number
    }

    /**
     * The id given here is kept as the order's delivery address.
     */
    override fun applyCoupon(couponId: Int?) {
        deliveryAddressId = couponId
    }

    override fun onCouponApplied(couponCode: String?) {
        appliedCouponCode = couponCode
    }

    /**
     * Closing the course and the buy button both lead to the same checkout.
     */
    override fun onCourseClosed() = checkout()

    override fun onCouponsLoaded() {}

    override fun hideCouponSheet() {}

    override fun hideCouponSection() {}

    override fun hideCouponSecion() = hideCouponSection()

    override fun onAddToMyCourse() {
        showMessage(getString(R.string.course_added_to_library))
        refresh()
    }

    override fun onSocialLinksLoaded(socialLinks: GetOverviewModel.SocialLinks?) =
        ChatTimeFormatter.getInstance().shareCourse(true, socialLinks?.shareText, socialLinks?.shareUrl, this)

    override fun onBuyClicked() = checkout()

    override fun onCourseRefreshed() {}

    override fun onOverviewRefreshed() {}

    override fun onRefreshRequested() {}

    override fun onCountChanged(count: Int?) {}

    override fun onDestroy() {
        // Detaches the presenter that onCreate attached, before the activity is torn down.
        presenter.onDetach()
        super.onDestroy()
    }

    /** Creates (or updates) the order of the course with the claimed coupon and the chosen address. */
    private fun checkout() {
        // Example: with couponStatus 1, redeemId r1, code SAVE and deliveryAddressId 0, the order
        // is sent with r1, SAVE and no address; with couponStatus 0, both coupon fields go as null
        // whatever they hold.
        val coupon = couponStatus == 1
        presenter.updateCourse(courseId, if (coupon) redeemId else null, selectedValue, if (coupon) appliedCouponCode else null,
            couponStatus, orderId, deliveryAddressId?.takeIf { it > 0 })
    }

    override fun onOrderCreated(orderId: String?) {
        // A null order id ends here, leaving the stored id and the loader as they were.
        this.orderId = orderId ?: return
        showLoading()
        // The call runs on the io scheduler and its result is handled on the ui scheduler; the
        // response's data object carries the payment.
        dataManager.payOrder(dataManager.getAccessToken(), orderId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ onPayment(orderId, it.getAsJsonObject("data")) }, {
                hideLoading()
                // Only a RetrofitException supplies the message shown.
                showMessage((it as? RetrofitException)?.errorMessage)
            })
    }

    private fun onPayment(orderId: String, payment: JsonObject) {
        hideLoading()
        // Any status but PAID stops here with a message; orderId stays set, so the next checkout
        // passes the same order again.
        if (payment.get("status").asString != "PAID") {
            showMessage(getString(R.string.payment_not_completed))
            return
        }
        val coupon = couponStatus == 1
        // Passes the payment's transaction id and amount, with the coupon fields gated on
        // couponStatus just as in checkout.
        presenter.purchaseCourse(orderId, payment.get("paymentTransactionId").asString, payment.get("amount").asLong, false, "", null,
            couponStatus, if (coupon) redeemId else null, if (coupon) appliedCouponCode else null)
    }

    override fun onPurchaseComplete() {
        // Cleared so the next checkout goes out without an order id.
        orderId = null
        showMessage(getString(R.string.course_purchased))
        refresh()
    }

    override fun refresh() {
        // A new overview fragment for the same course replaces the current one; this is how the
        // screen reloads after a purchase, after adding to the library and after publishing.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_container, CourseOverviewFragment.newInstance(courseId, false))
            .commit()
    }

    override fun showLoading() {
        progressBar.visibility = View.VISIBLE
    }

    override fun showMessage(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showApiError(message: String, bundle: Bundle?, tag: String?) {
        // Retry hands the failed call's bundle and tag back to the presenter.
        AlertDialog.Builder(this).setMessage(message)
            .setPositiveButton(R.string.retry) { _, _ -> presenter.retryApiCall(bundle, tag) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    override fun showMessageDialog(message: String?, buttonText: String) {
        AlertDialog.Builder(this).setMessage(message).setPositiveButton(buttonText, null).show()
    }

    override fun getViewContext(): Context = this

    override fun openPublishModal(isOpenModal: Boolean?) {
        // The overview reloads first; the publish dialog shows only when the flag is true, not on
        // false or null.
        refresh()
        if (isOpenModal == true) AlertDialog.Builder(this).setMessage(R.string.course_published_modal).setPositiveButton(R.string.okay, null).show()
    }

    /**
     * A deleted course closes the screen.
     */
    override fun onCourseDeleted() = finish()

    /** The course's batch tabs, named above the overview; their batch's tab order is fetched next. */
    override fun setBatchTabs(batchTabs: JsonObject) {
        // A response without a data object is ignored, and the tabs stay as they were.
        val data = batchTabs.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: return
        this.batchTabs = data.getAsJsonArray("tabs").map { it.asJsonObject }
        showBatchTabs()
        // The order is requested only after the tabs are stored, since setBatchTabOrder sorts the
        // stored list; with no batchCode the tabs keep the server's order.
        data.get("batchCode")?.asString?.let { presenter.getBatchTabOrder(it) }
    }

    override fun setBatchTabOrder(batchTabOrder: JsonObject) {
        val order = batchTabOrder.get("data")?.takeIf { it.isJsonObject }?.asJsonObject?.getAsJsonArray("order")?.map { it.asString } ?: return
        // Tabs are sorted by where their key sits in the order. Keys missing from it get
        // order.size and go last, keeping their relative order because sortedBy is stable.
        // Example: order [b, a] and tabs a, c, b give b, a, c.
        batchTabs = batchTabs.sortedBy { tab -> order.indexOf(tab.get("key").asString).let { if (it < 0) order.size else it } }
        showBatchTabs()
    }

    private fun showBatchTabs() {
        // Example: tabs named Notes and Tests show as "Notes  |  Tests".
        tvBatchTabs.text = batchTabs.joinToString("  |  ") { it.get("name").asString }
        tvBatchTabs.visibility = View.VISIBLE
    }

    /** The survey is a page of the server's. */
    override fun openSurvey(surveyHash: String?) {
        // The URL is built from the base_url string resource, the fixed path and the hash, and
        // opens in whichever app handles ACTION_VIEW for it.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.base_url) + "v2/survey/" + surveyHash)))
    }
}
