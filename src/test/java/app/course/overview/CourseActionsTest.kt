/*
 * Exercises the course overview screen as a student, as a tutor viewing another's course and as
 * the course's owner: liking, sharing, chat permissions, receipt download, the video restriction
 * sheets, publishing, featuring, deleting, editing shared permissions and adding a resold course.
 * Screens come from the imported `open(token, userType, courseId)`. Each click that reaches the
 * server is followed by the imported `settle` before anything is checked. Assertions read views,
 * intents and dialogs that Robolectric's shadows record, or the server's JSON `db`. Some tests
 * edit the `db` first to force a failure or a user who is not signed up.
 */
package app.course.overview

import co.classplus.app.ui.common.videostore.batchdetail.CourseScreen.open
import co.classplus.app.ui.common.videostore.batchdetail.CourseScreen.settle
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.StubServerRule
import app.ui.datepicker.AppConstants
import co.classplus.app.ui.common.chat.chatwindow.ChatWindowActivity
import co.classplus.app.data.model.videostore.overview.ResellPermissionModel
import co.classplus.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.classplus.app.ui.common.videostore.batchdetail.faculties.StoreFacultiesActivity
import co.classplus.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService
import co.tarly.uthly.R
import com.google.gson.Gson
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CourseActionsTest {

    /**
     * Starts the stub server and swaps the Rx schedulers before each test, and undoes both after
     * it.
     */
    @get:Rule
    val stub = StubServerRule()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Counts like rows for one course in the server's data; the tests expect 0 before a like and 1
     * after.
     */
    private fun likes(courseId: Int) = stub.server.db.getAsJsonArray("courseLikes").count { it.asJsonObject["courseId"].asInt == courseId }

    @Test
    fun aStudentLikesAndUnlikesACourse() {
        // Opens course 2 as the student account; no like exists for it yet.
        val student = open("student-token-3", AppConstants.UserType.STUDENT, 2)
        assertEquals(0, likes(2))
        assertEquals(app.getString(R.string.like_course), student.findViewById<TextView>(R.id.tvLikeCourse).text.toString())

        // The like control is clicked twice in a row, so it toggles based on the current state.
        // Each click is followed by `settle` before the count and label are read.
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
    fun shareSendsTheCoursesLinkThroughTheShareSheet() {
        val student = open("student-token-3", AppConstants.UserType.STUDENT, 1)
        student.findViewById<View>(R.id.ll_share_btn_header).performClick()
        // The share click starts a chooser that wraps the real share intent. `nextStartedActivity`
        // removes it from the shadow's queue.
        val chooser = shadowOf(student).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Only the prefix is checked: the course title, a newline, then a link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Algebra Foundations\nhttp"))

        // Course 22's share text is checked in full: title, "by" and a faculty name, then the
        // course's own link.
        val withLinks = open("student-token-3", AppConstants.UserType.STUDENT, 22)
        withLinks.findViewById<View>(R.id.ll_share_btn_header).performClick()
        val links = shadowOf(withLinks).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Statistics for Schools by Kiran Rao\nhttps://uthly.example/course/22", links.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun talkToTutorAsksForThePermissionsThenOpensTheChat() {
        val student = open("student-token-3", AppConstants.UserType.STUDENT, 1)
        // Before any grant, the chat click asks for camera and storage together instead of opening
        // the chat.
        student.findViewById<View>(R.id.ll_chat).performClick()
        val request = shadowOf(student).lastRequestedPermission
        assertEquals(setOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toSet())
        // Robolectric records the permission request as a started activity with this action.
        // Consuming it here makes the chat intent the next one in the queue.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(student).nextStartedActivity.action)

        // Grants in the app shadow, then delivers the result. The zero-filled array equals
        // `PERMISSION_GRANTED` (0) for each permission.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        student.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        settle(student)
        val chat = shadowOf(student).nextStartedActivity
        assertEquals(ChatWindowActivity::class.java.name, chat.component!!.className)
        // The chat intent carries source 3 and source id 1, the same 1 that was passed to `open`
        // as the course id.
        assertEquals(3, chat.getIntExtra("CONVERSATION_SOURCE", -1))
        assertEquals(1, chat.getIntExtra("CONVERSATION_SOURCE_ID", -1))
    }

    @Test
    fun theReceiptOfAPurchaseIsDownloadedIntoTheAppsFiles() {
        // Granting storage before opening lets the download click start the service directly, with
        // no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val student = open("student-token-3", AppConstants.UserType.STUDENT, 2)
        student.findViewById<View>(R.id.ll_download_receipt).performClick()
        val started = shadowOf(app).nextStartedService
        assertEquals(DownloadPaymentReceiptService::class.java.name, started.component!!.className)
        // The download URL sits inside a nested bundle, not as a top-level extra.
        val url = started.getBundleExtra("param_bundle")!!.getString("param_download_url")!!

        // Builds the service on its own and calls `download` with the captured URL. The file must
        // land under the app's private files directory.
        val file = Robolectric.buildService(DownloadPaymentReceiptService::class.java).create().get().download(url)
        assertTrue(file.path.startsWith(app.filesDir.path))
        assertTrue(file.readText().contains("Course: Physics Crash Course\nStudent: Ravi Kumar"))
    }

    /** The rows of the sheet last shown, laid out. */
    private fun sheetRows(): List<String> {
        // Idles the looper so the sheet's posted content is in place, then lays out the decor view
        // at 480 by 4000 px so the list's children exist.
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        ShadowLooper.idleMainLooper()
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 4000)
        val list = root.findViewById<ViewGroup>(R.id.recycler_recipients)
        // A child that is a `TextView` gives its text. A `ViewGroup` child gives its first direct
        // `TextView`'s text. Anything else gives null, which `mapNotNull` drops.
        return (0 until list.childCount).mapNotNull { (list.getChildAt(it) as? TextView)?.text?.toString() ?: (list.getChildAt(it) as? ViewGroup)?.let { g -> firstText(g) } }
    }

    /**
     * Looks only at direct children and returns null when none is a `TextView`.
     */
    private fun firstText(group: ViewGroup): String? = (0 until group.childCount).map { group.getChildAt(it) }.filterIsInstance<TextView>().firstOrNull()?.text?.toString()

    @Test
    fun theRestrictionAndDisclaimerSheetsListTheCoursesVideoRules() {
        val tutor = open("tutor-token-1", AppConstants.UserType.TUTOR, 1)
        // The tutor's screen hides the student restriction row and opens the sheet from the icon
        // instead. Its rows are headings and rules without numbering.
        assertEquals(View.GONE, tutor.findViewById<View>(R.id.ll_student_video_restriction).visibility)
        tutor.findViewById<View>(R.id.iv_video_restriction).performClick()
        assertEquals(listOf("Video Permission", "Each video can be watched 3 times", "Videos play in the app only",
            "Preview Course Feature", "The first 2 minutes of every video are free"), sheetRows().filterNotNull())

        val student = open("student-token-3", AppConstants.UserType.STUDENT, 1)
        // The student's sheet numbers each rule within its heading, starting again at 1 under
        // "Duration".
        student.findViewById<View>(R.id.ll_student_video_restriction).performClick()
        assertEquals(listOf("Views", "1. Each video can be watched 3 times", "2. A view counts after 30 seconds",
            "Duration", "1. Each video plays for at most twice its length"), sheetRows())
    }

    @Test
    fun aUserNotSignedUpIsSentToSignUpInsteadOfLiking() {
        // Marks user 3 as not signed up before opening, so the screen loads that flag.
        stub.server.db.getAsJsonArray("users").map { it.asJsonObject }.first { it["id"].asInt == 3 }.addProperty("signedUp", 0)
        val student = open("student-token-3", AppConstants.UserType.STUDENT, 2)
        student.findViewById<View>(R.id.llLikeCourse).performClick()
        val started = shadowOf(student).nextStartedActivity
        // The like click sends a deep link to registration instead of calling the server, and the
        // like count stays 0.
        assertEquals("uthly://UTIL_LOGIN_REGISTRATION?paramOne=level_0", started.dataString)
        // `targetActivity` is set only for an activity-alias, so the link resolves to an alias
        // that points to the login activity.
        assertEquals("app.ui.login.otp.LoginActivity", app.packageManager.resolveActivity(started, 0)!!.activityInfo.targetActivity)
        assertEquals(0, likes(2))
    }

    /**
     * Uses `firstOrNull`, so a deleted course reads as null; the delete test checks that.
     */
    private fun course(id: Int) = stub.server.db.getAsJsonArray("courses").map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }

    private fun click(activity: OnlineBatchDetailActivity, id: Int) {
        // Every owner action goes through this helper, so `settle` always runs before the server
        // or the views are read.
        activity.findViewById<View>(id).performClick()
        settle(activity)
    }

    /**
     * Collects the message text of every dialog shown so far. Dialogs without
     * `android.R.id.message` are skipped.
     */
    private fun dialogMessages() = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }

    @Test
    fun theOwnerPublishesADraftCourse() {
        // Course 21 is a draft owned by this token's account, so the bottom button offers to
        // publish it.
        val owner = open("tutor-token-21", AppConstants.UserType.TUTOR, 21)
        // Opening the screen shows no toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        assertEquals(app.getString(R.string.publish_course), owner.findViewById<TextView>(R.id.btn_bottom).text.toString())

        // Publishing sets `published` to 1 and shows the confirmation modal. It also swaps the
        // bottom button bar for the footer actions.
        click(owner, R.id.btn_bottom)
        assertEquals(1, course(21)!!["published"].asInt)
        assertTrue(app.getString(R.string.course_published_modal) in dialogMessages())
        assertEquals(View.GONE, owner.findViewById<View>(R.id.ll_bottom_btn).visibility)
        assertEquals(View.VISIBLE, owner.findViewById<View>(R.id.llFooterActionContainer).visibility)
    }

    @Test
    fun aFailedPublishIsRetriedByItsTag() {
        val owner = open("tutor-token-21", AppConstants.UserType.TUTOR, 21)
        val courses = stub.server.db.getAsJsonArray("courses")
        val draft = course(21)!!
        // With the course gone from the server, publishing fails and its "Course not found"
        // message appears in a dialog.
        courses.remove(draft)
        click(owner, R.id.btn_bottom)
        assertTrue("Course not found" in dialogMessages())

        // Puts back the same object, so `draft` at the end reflects the server's edit. The retry
        // is the positive button of the last alert shown.
        courses.add(draft)
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(owner)
        assertEquals(1, draft["published"].asInt)
    }

    @Test
    fun theOwnerFeaturesThenDeletesTheCourse() {
        val owner = open("tutor-token-21", AppConstants.UserType.TUTOR, 21)
        assertEquals(app.getString(R.string.feature_course), owner.findViewById<TextView>(R.id.btn_feature_course).text.toString())
        // Featuring sets `featured` to 1, confirms in a dialog and flips the button to its
        // unfeature label.
        click(owner, R.id.btn_feature_course)
        assertEquals(1, course(21)!!["featured"].asInt)
        assertTrue("Course marked as featured" in dialogMessages())
        assertEquals(app.getString(R.string.unfeature_course), owner.findViewById<TextView>(R.id.btn_feature_course).text.toString())

        // Deleting removes the course from the server and closes the screen.
        click(owner, R.id.btn_delete_course)
        assertEquals(null, course(21))
        assertTrue(owner.isFinishing)
    }

    @Test
    fun theOwnersCourseShowsItsBatchTabsInOrderAndItsSurvey() {
        val owner = open("tutor-token-21", AppConstants.UserType.TUTOR, 21)
        // Tabs are joined with two spaces, a bar and two spaces, in the order listed.
        assertEquals("Live classes  |  Overview  |  Content", owner.findViewById<TextView>(R.id.tv_batch_tabs).text.toString())
        // The survey was started while opening the screen, with no click, as an ACTION_VIEW
        // intent. Only the end of its path is checked.
        val survey = shadowOf(owner).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, survey.action)
        assertTrue(survey.dataString!!.endsWith("/v2/survey/geo21-feedback"))
    }

    @Test
    fun theOwnerEditsTheSharedPermissions() {
        val owner = open("tutor-token-21", AppConstants.UserType.TUTOR, 21)
        assertEquals(app.getString(R.string.edit_permissions), owner.findViewById<TextView>(R.id.tv_view_permissions).text.toString())
        owner.findViewById<View>(R.id.tv_view_permissions).performClick()
        // The permissions screen is started for a result with the fragment's request code.
        val started = shadowOf(owner).nextStartedActivityForResult
        assertEquals(CourseOverviewFragment.COURSE_PERMISSIONS_REQ_CODE, started.requestCode)

        // Gson builds a single permission with status 1. `receiveResult` hands it back as if the
        // started screen had returned it, and the owner's screen then saves it to the server.
        val edited = Gson().fromJson("[{\"key\":\"canEditContent\",\"status\":1}]", Array<ResellPermissionModel>::class.java)
        shadowOf(owner).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("PARAM_PERMISSIONS", ArrayList(edited.toList())))
        settle(owner)
        assertEquals(1, course(21)!!.getAsJsonArray("sharedPermissions")[0].asJsonObject["status"].asInt)
    }

    @Test
    fun aTutorCallsTheResellerSeesTheFacultiesAndAddsTheCourseToHisCourses() {
        // Course 22 viewed by a tutor who is not its owner hides the owner actions.
        val tutor = open("tutor-token-1", AppConstants.UserType.TUTOR, 22)
        assertEquals(View.GONE, tutor.findViewById<View>(R.id.ll_owner_actions).visibility)
        tutor.findViewById<View>(R.id.tv_faculty_mobile).performClick()
        // Tapping the faculty number starts a dial intent for that number.
        assertEquals("tel:9000000004", shadowOf(tutor).nextStartedActivity.dataString)
        tutor.findViewById<View>(R.id.tv_view_all_faculties).performClick()
        val faculties = shadowOf(tutor).nextStartedActivityForResult
        assertEquals(StoreFacultiesActivity::class.java.name, faculties.intent.component!!.className)
        // The faculties screen is started for a result with the course id as `param_course_id`.
        assertEquals(22, faculties.intent.getIntExtra("param_course_id", -1))

        assertEquals(app.getString(R.string.add_to_my_course), tutor.findViewById<TextView>(R.id.btn_bottom).text.toString())
        // Adding the course writes one row to the server's course library and hides the bottom
        // bar.
        click(tutor, R.id.btn_bottom)
        assertEquals(1, stub.server.db.getAsJsonArray("courseLibrary").size())
        assertEquals(View.GONE, tutor.findViewById<View>(R.id.ll_bottom_btn).visibility)
    }
}
