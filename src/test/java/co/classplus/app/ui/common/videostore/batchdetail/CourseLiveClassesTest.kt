/*
 * Robolectric tests that drive the course screen, opened through CourseScreen.open against the
 * StubServerRule backend, and check its live-class pages, free content, downloads, live and Zoom
 * cards and storage-permission refusals. Each test signs in with a token and user type, opens one
 * course id, then clicks views and reads the outcome from Robolectric shadows: started intents,
 * the latest dialog and the latest toast. Some tests edit the stub server's JSON store before
 * opening the screen, so that the screen loads the altered data. CourseScreen.settle must run
 * after each click that loads data, so that list rows get attached before they are read.
 */
package co.classplus.app.ui.common.videostore.batchdetail

import co.classplus.app.ui.common.videostore.batchdetail.CourseScreen.open
import co.classplus.app.ui.common.videostore.batchdetail.CourseScreen.settle
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import java.time.Duration
import java.time.LocalDateTime
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.StubServerRule
import app.data.DataManager
import app.ui.datepicker.AppConstants
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.ui.common.liveClasses.AgoraLiveClassesActivity
import co.classplus.app.ui.common.offline.player.OnlineExoPlayerActivity
import co.classplus.app.ui.common.videostore.teststats.StoreTestStatsActivity
import co.classplus.app.ui.student.cms.instructions.InstructionsActivity
import android.Manifest
import android.net.Uri
import app.download.OfflineDownloadTracker
import co.classplus.app.ClassplusApplication
import co.tarly.uthly.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CourseLiveClassesTest {

    /**
     * JUnit builds a new test object for each test method, so each test gets its own rule
     * instance; tests read and change its server.db JSON arrays directly.
     */
    @get:Rule
    val stub = StubServerRule()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads only the children the RecyclerView has attached, which depend on the height last given
     * to settle, and keeps the first line of each row's text; a row that is not a TextView throws
     * ClassCastException.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString().lineSequence().first() }

    @Test
    fun theUpcomingSheetPagesTheCoursesSessionsAndJoinsOne() {
        // Course 2 seen by the student token; open has already settled the screen, so the pager
        // adapter is filled.
        val activity = open("student-token-3", AppConstants.UserType.STUDENT, 2)
        assertEquals(21, activity.findViewById<ViewPager>(R.id.upcoming_view_pager).adapter!!.count)

        activity.findViewById<View>(R.id.tv_view_more_upcoming).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<RecyclerView>(R.id.rv_upcoming_live)
        // The 800-pixel height attaches only the rows that fit in it, so later pages load only
        // when the list is scrolled.
        settle(sheet.window!!.decorView, 800)
        // The first page holds 20 of the 21 sessions that the pager above counts.
        assertEquals(20, list.adapter!!.itemCount)
        assertEquals("Revision 1", rows(list).first())

        // Scrolling to index 19, the last loaded row, and settling again loads the next page,
        // which brings the total to 21.
        list.scrollToPosition(19)
        settle(sheet.window!!.decorView, 800)
        assertEquals(21, list.adapter!!.itemCount)

        // Index 20 is the 21st row; scrolling to it attaches it, so the last attached child is
        // that session.
        list.scrollToPosition(20)
        settle(sheet.window!!.decorView, 800)
        val last = (0 until list.childCount).map { list.getChildAt(it) }.last()
        assertEquals("Revision 21", (last as TextView).text.toString().lineSequence().first())
        last.performClick()
        // Joining starts the live-class activity for result, and the session id travels as the
        // string "980", not as an int.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(AgoraLiveClassesActivity::class.java.name, started.component!!.className)
        assertEquals("980", started.getStringExtra(AgoraLiveClassesActivity.PARAM_SESSION_ID))
    }

    /**
     * Opens the free-content list and settles at the default 20000-pixel height, so every row is
     * attached before the children are cast to TextView and returned in list order.
     */
    private fun freeContent(activity: Activity): List<TextView> {
        activity.findViewById<View>(R.id.llFreeContentContainer).performClick()
        settle(activity.window.decorView)
        val list = activity.findViewById<RecyclerView>(R.id.rvFreeContent)
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    @Test
    fun freeContentOpensTheTestOrItsResultAndPlaysAHostedVideo() {
        // With storage already granted, these clicks start activities directly instead of asking
        // for permission; the last test covers the denied path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = open("student-token-3", AppConstants.UserType.STUDENT, 2)
        val rows = freeContent(activity)
        assertEquals(listOf("Lenses explained", "Optics quiz", "Mechanics quiz"), rows.map { it.text.toString() })

        // The second row opens the test itself; its id is sent as a string extra under a literal
        // key.
        rows[1].performClick()
        val test = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(InstructionsActivity::class.java.name, test.component!!.className)
        assertEquals("t-972", test.getStringExtra("PARAM_TEST_ID"))

        // The third row opens the result screen with a plain start, not for result, and its
        // content id is an int extra.
        rows[2].performClick()
        val stats = shadowOf(activity).nextStartedActivity
        assertEquals(StoreTestStatsActivity::class.java.name, stats.component!!.className)
        assertEquals(973, stats.getIntExtra(StoreTestStatsActivity.PARAM_CONTENT_ID, -1))

        // The video row hands the player the whole content model, and the model carries the id of
        // the course it was opened from, 2.
        rows[0].performClick()
        val player = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(OnlineExoPlayerActivity::class.java.name, player.component!!.className)
        @Suppress("DEPRECATION")
        val content = player.getSerializableExtra(OnlineExoPlayerActivity.PARAM_CONTENT) as ContentBaseModel
        assertEquals(971, content.id)
        assertEquals(2, content.courseId)
    }

    @Test
    fun aTutorsLongPressDownloadsTheHostedVideo() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = open("tutor-token-1", AppConstants.UserType.TUTOR, 2)
        // A long press by a tutor starts the download; idling the main looper lets it finish
        // before the tracker is asked.
        freeContent(activity)[0].performLongClick()
        ShadowLooper.idleMainLooper()
        val uri = Uri.parse("v2/content/files/971.m3u8")
        assertTrue((app as ClassplusApplication).downloadTracker.isDownloaded(uri))
        // The download status is stored under the content id as a string, "971".
        assertEquals(0, DataManager(app).getDownloadStatus("971"))
    }

    @Test
    fun theGoLiveCardJoinsAnEligibleUserAndOffersOthersThePurchase() {
        // For course 2 this student gets the newer live card, which names the next session.
        val buyer = open("student-token-3", AppConstants.UserType.STUDENT, 2)
        val card = buyer.findViewById<View>(R.id.ll_live_stream_new)
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals("Next live class: Revision 1", card.findViewById<TextView>(R.id.tv_text_live).text.toString())
        card.findViewById<TextView>(R.id.tv_go_live).performClick()
        // The deeplink handler has no screen here for the live class, so it says so.
        assertEquals(app.getString(R.string.screen_not_available), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())

        // The same student on course 1 is not eligible; the click posts a dialog, so the looper is
        // idled before the dialog title is read.
        val other = open("student-token-3", AppConstants.UserType.STUDENT, 1)
        other.findViewById<View>(R.id.ll_live_stream_new).findViewById<TextView>(R.id.tv_go_live).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.live_classes), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title_tv).text.toString())
    }

    @Test
    fun aBuyerSeesTheLiveStreamCardTurnToJoinAtItsStartAndTheZoomCardAndBothOpenTheirDeeplinks() {
        // Moves session 984 to 30 seconds from now before the screen loads it, so the card first
        // shows it as scheduled.
        stub.server.db.getAsJsonArray("liveSessions").map { it.asJsonObject }.first { it["id"].asInt == 984 }
            .addProperty("startTime", LocalDateTime.now().plusSeconds(30).toString())
        // Registers an activity for ACTION_VIEW intents with the uthly scheme, so the deeplinks
        // started below resolve and can be read back from the application shadow.
        val viewer = ComponentName(app, "Viewer")
        shadowOf(app.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(app.packageManager).addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("uthly") })
        // Course 4 shows the older live-stream card and hides the newer one.
        val activity = open("student-token-3", AppConstants.UserType.STUDENT, 4)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_live_stream_new).visibility)
        val stream = activity.findViewById<View>(R.id.ll_live_stream)
        assertEquals(View.VISIBLE, stream.visibility)
        val join = stream.findViewById<TextView>(R.id.tv_go_live)
        assertEquals(listOf("Building a radio", "Scheduled"), listOf(stream.findViewById<TextView>(R.id.tv_live_text).text.toString(), join.text.toString()))

        // Advancing the main looper 31 seconds, one past the 30-second offset, runs the delayed
        // update that turns the button into JOIN NOW.
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(31))
        assertEquals("JOIN NOW", join.text.toString())
        assertEquals(app.getString(R.string.click_on_join_now), stream.findViewById<TextView>(R.id.tv_live_text).text.toString())
        join.performClick()
        // The join is started through the application, so the deeplink is read from the app
        // shadow; paramTwo carries the session id.
        assertEquals("984", shadowOf(app).nextStartedActivity.data!!.getQueryParameter("paramTwo"))

        val zoom = activity.findViewById<View>(R.id.ll_zoom_live_new)
        assertEquals(View.VISIBLE, zoom.visibility)
        zoom.findViewById<TextView>(R.id.tv_start_zoom).apply { assertEquals("Join on Zoom", text.toString()) }.performClick()
        // The Zoom deeplink uses the ZOOM_CLASS authority and passes the meeting link in paramOne.
        val meeting = shadowOf(app).nextStartedActivity.data!!
        assertEquals("ZOOM_CLASS", meeting.authority)
        assertEquals("https://zoom.example/j/4000000985", meeting.getQueryParameter("paramOne"))
    }

    @Test
    fun aFreeFolderOpensTheCoursesContentScreen() {
        // Course 4's only free item is a folder, which opens the content screen for result with
        // the folder model and the course id.
        val activity = open("student-token-3", AppConstants.UserType.STUDENT, 4)
        val rows = freeContent(activity)
        assertEquals(listOf("Circuit diagrams"), rows.map { it.text.toString() })
        rows[0].performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ContentActivity::class.java.name, started.intent.component!!.className)
        @Suppress("DEPRECATION")
        assertEquals(981, (started.intent.getSerializableExtra("PARAM_CONTENT_MODEL") as ContentBaseModel).id)
        assertEquals(4, started.intent.getIntExtra("PARAM_COURSE_ID", -1))
    }

    @Test
    fun withoutTheStorageGrantATestOrADownloadSaysWhyItNeedsIt() {
        val activity = open("tutor-token-1", AppConstants.UserType.TUTOR, 2)
        val rows = freeContent(activity)
        // Answers the screen's latest permission request with every permission denied, idles so
        // that the refusal is handled, and returns the toast the screen then shows.
        fun deny() = shadowOf(activity).lastRequestedPermission.let {
            activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            ShadowLooper.idleMainLooper()
            ShadowToast.getTextOfLatestToast()
        }
        // With no grant, opening a test and long-pressing a download each raise a request, and
        // each denial shows its own message.
        rows[1].performClick()
        assertEquals(app.getString(R.string.storage_permission_required_test_msg), deny())
        rows[0].performLongClick()
        assertEquals(app.getString(R.string.storage_permission_required_pdf_msg), deny())
    }
}
