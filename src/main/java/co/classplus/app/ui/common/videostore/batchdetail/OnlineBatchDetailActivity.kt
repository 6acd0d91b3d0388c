package co.classplus.app.ui.common.videostore.batchdetail

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.course.overview.CourseOverviewFragment
import app.data.analytics.EventTracker
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.tarly.uthly.R

/**
 * A course's detail screen: its title over the course overview. Started with the course id and, while the
 * overview loads, the course name as the title.
 */
class OnlineBatchDetailActivity : AppCompatActivity(), CourseOverviewFragment.OverviewListener {

    companion object {
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_COURSE_NAME = "PARAM_COURSE_NAME"
    }

    private var courseId = -1
    private lateinit var tvTitle: TextView
    private lateinit var progressBar: ProgressBar

    /** The loaded course's metadata and overview, the value its footer selected, and the coupon state. */
    var metaData: GetOverviewModel.MetaData? = null
        private set
    var overview: GetOverviewModel.OverViewModel? = null
        private set
    var selectedValue: Long? = null
        private set
    private var couponStatus = 0
    private var appliedCouponCode: String? = null
    private var redeemId: String? = null
    private var deliveryAddressId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_batch_detail)
        tvTitle = findViewById(R.id.tv_title)
        progressBar = findViewById(R.id.progress_bar)
        courseId = intent.getIntExtra(PARAM_COURSE_ID, -1)
        tvTitle.text = intent.getStringExtra(PARAM_COURSE_NAME)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_container, CourseOverviewFragment.newInstance(courseId, false))
                .commit()
        }
    }

    override fun getCourseId(): Long = courseId.toLong()

    override fun onOverviewLoaded(metaData: GetOverviewModel.MetaData?, overviewModel: GetOverviewModel.OverViewModel?) {
        this.metaData = metaData
        overview = overviewModel
        overviewModel?.overViewCourseModel?.details?.name?.let { tvTitle.text = it }
        progressBar.visibility = View.GONE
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
        EventTracker.log("course", item.toString(), mapOf("courseId" to courseId, "couponLoaded" to isChecked))
    }

    override fun onTabSelected(position: Int, actionMsg: String?) {
        couponStatus = position
        appliedCouponCode = actionMsg
    }

    override fun onCallRequested(number: String?) {
        redeemId = number
    }

    override fun applyCoupon(couponId: Int?) {
        deliveryAddressId = couponId
    }

    override fun onCouponApplied(couponCode: String?) {
        appliedCouponCode = couponCode
    }

    override fun onCourseClosed() = finish()

    override fun onCouponsLoaded() {}

    override fun hideCouponSheet() {}

    override fun hideCouponSection() {}

    override fun hideCouponSecion() = hideCouponSection()

    override fun onAddToMyCourse() {}

    override fun onSocialLinksLoaded(socialLinks: GetOverviewModel.SocialLinks?) {}

    override fun onBuyClicked() {}

    override fun onCourseRefreshed() {}

    override fun onOverviewRefreshed() {}

    override fun onRefreshRequested() {}

    override fun onCountChanged(count: Int?) {}
}
