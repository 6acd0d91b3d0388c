package app.course.overview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.StubServerRule
import app.data.DataManager
import app.ui.datepicker.AppConstants
import co.classplus.app.ui.common.chat.chatwindow.ChatWindowActivity
import co.classplus.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.classplus.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService
import co.tarly.uthly.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CourseActionsTest {

    @get:Rule
    val stub = StubServerRule()
    private val app = RuntimeEnvironment.getApplication()

    private fun open(token: String, userType: AppConstants.UserType, courseId: Int): OnlineBatchDetailActivity {
        DataManager(app).apply {
            setAccessToken(token)
            setUserType(userType.value)
        }
        val intent = Intent(app, OnlineBatchDetailActivity::class.java).putExtra(OnlineBatchDetailActivity.PARAM_COURSE_ID, courseId)
        return Robolectric.buildActivity(OnlineBatchDetailActivity::class.java, intent).setup().get().also { settle(it) }
    }

    private fun settle(activity: Activity) {
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 20000)
    }

    private fun likes(courseId: Int) = stub.server.db.getAsJsonArray("courseLikes").count { it.asJsonObject["courseId"].asInt == courseId }

    @Test
    fun aStudentLikesAndUnlikesACourse() {
        val student = open("student-token-3", AppConstants.UserType.STUDENT, 2)
        assertEquals(0, likes(2))
        assertEquals(app.getString(R.string.like_course), student.findViewById<TextView>(R.id.tvLikeCourse).text.toString())

        student.findViewById<View>(R.id.llLikeCourse).performClick()
        settle(student)
        assertEquals(1, likes(2))
        assertEquals(app.getString(R.string.unlike_course), student.findViewById<TextView>(R.id.tvLikeCourse).text.toString())

        student.findViewById<View>(R.id.llLikeCourse).performClick()
        settle(student)
        assertEquals(0, likes(2))
        assertEquals(app.getString(R.string.like_course), student.findViewById<TextView>(R.id.tvLikeCourse).text.toString())
    }

    @Test
    fun talkToTutorAsksForThePermissionsThenOpensTheChat() {
        val student = open("student-token-3", AppConstants.UserType.STUDENT, 1)
        student.findViewById<View>(R.id.ll_chat).performClick()
        val request = shadowOf(student).lastRequestedPermission
        assertEquals(setOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toSet())
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(student).nextStartedActivity.action)

        shadowOf(app).grantPermissions(*request.requestedPermissions)
        student.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        settle(student)
        val chat = shadowOf(student).nextStartedActivity
        assertEquals(ChatWindowActivity::class.java.name, chat.component!!.className)
        assertEquals(3, chat.getIntExtra("CONVERSATION_SOURCE", -1))
        assertEquals(1, chat.getIntExtra("CONVERSATION_SOURCE_ID", -1))
    }

    @Test
    fun theReceiptOfAPurchaseIsDownloadedIntoTheAppsFiles() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val student = open("student-token-3", AppConstants.UserType.STUDENT, 2)
        student.findViewById<View>(R.id.ll_download_receipt).performClick()
        val started = shadowOf(app).nextStartedService
        assertEquals(DownloadPaymentReceiptService::class.java.name, started.component!!.className)
        val url = started.getBundleExtra("param_bundle")!!.getString("param_download_url")!!

        val file = Robolectric.buildService(DownloadPaymentReceiptService::class.java).create().get().download(url)
        assertTrue(file.path.startsWith(app.filesDir.path))
        assertTrue(file.readText().contains("Course: Physics Crash Course\nStudent: Ravi Kumar"))
    }

}
