/*
 * Opens the course screen the way a signed-in user would, and lays it out on a fixed canvas so
 * that tests can read views and list rows. The session is written before the activity is built,
 * and the same settle step is reused after clicks that load more data.
 */
package co.classplus.app.ui.common.videostore.batchdetail

import android.app.Activity
import android.content.Intent
import android.view.View
import app.data.DataManager
import app.ui.datepicker.AppConstants
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The course screen of the course tests: opened for a course in a signed-in session, laid out tall enough to show it whole. */
object CourseScreen {

    /**
     * Stores the token and user type first, so that the screen's first load already uses this
     * session; setup() then runs the activity through create, start and resume.
     */
    fun open(token: String, userType: AppConstants.UserType, courseId: Int): OnlineBatchDetailActivity {
        val app = RuntimeEnvironment.getApplication()
        DataManager(app).apply {
            setAccessToken(token)
            setUserType(userType.value)
        }
        val intent = Intent(app, OnlineBatchDetailActivity::class.java).putExtra(OnlineBatchDetailActivity.PARAM_COURSE_ID, courseId)
        return Robolectric.buildActivity(OnlineBatchDetailActivity::class.java, intent).setup().get().also { settle(it) }
    }

    fun settle(activity: Activity) = settle(activity.window.decorView)

    /**
     * Idles the looper so pending responses are delivered, lays the tree out 480 pixels wide at
     * the given height, then idles again to run work posted by that layout; the default 20000 is
     * tall enough that long lists attach every row.
     */
    fun settle(root: View, height: Int = 20000) {
        ShadowLooper.idleMainLooper()
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, height)
        ShadowLooper.idleMainLooper()
    }
}
