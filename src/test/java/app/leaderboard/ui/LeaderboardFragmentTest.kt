/*
 * Tests the test-stats screen's leaderboard against the stub server set up by the rule. Each test
 * opens the activity with integer extras and finds the leaderboard fragment in its container. It
 * then lays out the list so every row is bound, and reads each row back as one string. The access
 * token stored in setUp must be in place before any activity is built, because loading starts
 * during setup(). The cases are paging, the batch filter sheet, course mode, sharing, the empty
 * state, a result that arrives after the screen is destroyed, and a failed call.
 */
package app.leaderboard.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.StubServerRule
import app.data.DataManager
import co.classplus.app.ui.common.videostore.teststats.StoreTestStatsActivity
import co.tarly.uthly.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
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
class LeaderboardFragmentTest {

    @get:Rule
    val stub = StubServerRule()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Runs before every test, so each request the screen makes during setup() already has a
        // token to send.
        DataManager(app).setAccessToken("tutor-token-1")
    }

    /**
     * Only Int extras are supported. setup() takes the activity through create, start and resume,
     * so the first load is already under way when it returns.
     */
    private fun open(vararg extras: Pair<String, Int>): StoreTestStatsActivity {
        val intent = Intent(app, StoreTestStatsActivity::class.java)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        val activity = Robolectric.buildActivity(StoreTestStatsActivity::class.java, intent).setup().get()
        // Runs the tasks queued on the main looper, so results posted back there are on screen
        // before the test reads anything.
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * The cast fails the test if the container is empty or holds another fragment.
     */
    private fun fragment(activity: StoreTestStatsActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.fl_leaderboard) as LeaderboardFragment

    /** Lays the list out on a tall screen, again while its layouts load more pages, so every row is bound. */
    private fun laidOut(list: RecyclerView) = list.apply {
        // Each pass can bind the last row, which asks for another page, and the idle then delivers
        // it. With PARAM_LIMIT at 2, five rows arrive over three pages (2 + 2 + 1), so one pass is
        // not enough.
        repeat(5) {
            // A fixed 480 by 5000 size is tall enough for every test row to be laid out at once.
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 5000)
            ShadowLooper.idleMainLooper()
        }
    }

    /** "rank name score" per row. */
    private fun rows(list: RecyclerView): List<String> {
        laidOut(list)
        // findViewHolderForAdapterPosition returns null for a row that was not laid out, so the
        // `!!` fails loudly if the list did not fit.
        return (0 until list.adapter!!.itemCount).map { i ->
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            listOf(R.id.tv_rank, R.id.tv_name, R.id.tv_score).joinToString(" ") { row.findViewById<TextView>(it).text }
        }
    }

    @Test
    fun instituteLeaderboardListsRowsInRankOrderAndLoadsTheNextPagesOnScroll() {
        // A limit of 2 makes the five attempts arrive in several pages, which exercises scroll
        // paging.
        val activity = open(StoreTestStatsActivity.PARAM_TEST_ID to 601, StoreTestStatsActivity.PARAM_LIMIT to 2)
        val list = activity.findViewById<RecyclerView>(R.id.rv_leaderboard)

        assertEquals(listOf("1 Kabir Shah 47 / 50", "2 Meera Nair 45 / 50", "3 Priya Das 41 / 50", "4 Ravi Kumar 38 / 50",
            "5 Arjun Singh 29.5 / 50"), rows(list))
        // Once the short last page has arrived, the presenter must report that no further page
        // exists.
        assertFalse(fragment(activity).presenter.canLoadMore())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_no_students).visibility)
    }

    @Test
    fun applyingABatchFilterReloadsWithOnlyThatBatchsStudents() {
        val activity = open(StoreTestStatsActivity.PARAM_TEST_ID to 601)
        val filters = activity.findViewById<TextView>(R.id.tv_filters)
        assertEquals(View.VISIBLE, filters.visibility)
        // The filter tap shows a dialog, which Robolectric exposes as the latest dialog.
        filters.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        val batches = sheet.findViewById<RecyclerView>(R.id.rv_batches)
        val heading = sheet.findViewById<TextView>(R.id.tv_heading)
        laidOut(batches)
        // Each batch row's item view is itself the CheckBox, so the cast fails if the row layout
        // changes.
        val boxes = (0 until batches.adapter!!.itemCount).map { batches.findViewHolderForAdapterPosition(it)!!.itemView as CheckBox }
        assertEquals(listOf("Class 10 Maths", "Class 12 Physics"), boxes.map { it.text.toString() })

        // Select all checks both batches, the heading shows the count "(2)", and the same button
        // switches to its deselect label.
        sheet.findViewById<View>(R.id.tv_select_all).performClick()
        assertEquals("Filters (2)", heading.text.toString())
        assertEquals(app.getString(R.string.deselect_all_caps), sheet.findViewById<TextView>(R.id.tv_select_all).text.toString())
        // Clear all unchecks everything, and the heading drops the count entirely instead of
        // showing "(0)".
        sheet.findViewById<View>(R.id.tv_clear_all).performClick()
        assertEquals("Filters", heading.text.toString())

        // The list is laid out again before tapping the first batch, so a bound holder exists
        // after the clear.
        laidOut(batches).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("Filters (1)", heading.text.toString())
        sheet.findViewById<View>(R.id.btn_apply_payment_filter).performClick()
        // Applying reloads the leaderboard, and the idle lets that reply reach the list.
        ShadowLooper.idleMainLooper()

        assertEquals(setOf(101), fragment(activity).selectedBatchIds)
        // Ranks are numbered again from 1 within the filtered students, not carried over from the
        // full list.
        assertEquals(listOf("1 Meera Nair 45 / 50", "2 Ravi Kumar 38 / 50", "3 Arjun Singh 29.5 / 50"),
            rows(activity.findViewById(R.id.rv_leaderboard)))
    }

    @Test
    fun courseModeListsTheCourseTestsAttemptsWithSharedRanksAndNoFilter() {
        // Course, content and batch-test ids switch the screen to course mode, with no test id
        // given.
        val activity = open(StoreTestStatsActivity.PARAM_COURSE_ID to 71, StoreTestStatsActivity.PARAM_CONTENT_ID to 701,
            StoreTestStatsActivity.PARAM_BATCH_TEST_ID to 602)
        // The two attempts tied at 12 both get rank 2.
        assertEquals(listOf("1 Priya Das 18 / 20", "2 Arjun Singh 12 / 20", "2 Ravi Kumar 12 / 20"),
            rows(activity.findViewById(R.id.rv_leaderboard)))
        // The filter bar is hidden in course mode.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_filters).visibility)
    }

    @Test
    fun shareSendsThePictureOfTheTopRowsWithTheMessage() {
        val activity = open(StoreTestStatsActivity.PARAM_TEST_ID to 601)
        // Called only to lay out and bind the rows before the share content is built.
        rows(activity.findViewById(R.id.rv_leaderboard))
        val content = fragment(activity).buildSharingContent()
        assertEquals("Leaderboard of Algebra unit test: Kabir Shah tops it with 47 of 50 marks.", content.message)
        assertNotNull(content.bitmap)

        val share = activity.findViewById<View>(R.id.btn_share)
        assertTrue(share.isEnabled)
        share.performClick()
        // The share tap starts a chooser, and the actual send intent is carried inside it under
        // EXTRA_INTENT.
        val sent = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("image/png", sent.type)
        assertEquals(content.message, sent.getStringExtra(Intent.EXTRA_TEXT))
        // The picture is attached as a stream Uri matching the image/png type.
        assertNotNull(sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun testWithoutAttemptsShowsTheEmptyStateAndLeavesShareOff() {
        val activity = open(StoreTestStatsActivity.PARAM_TEST_ID to 603)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_no_students).visibility)
        assertFalse(activity.findViewById<View>(R.id.btn_share).isEnabled)
        // With no rows there is no message to share.
        assertEquals(null, fragment(activity).buildSharingContent().message)
    }

    @Test
    fun aLeaderboardArrivingAfterTheScreenClosedIsDropped() {
        // Work scheduled on the io scheduler waits in the TestScheduler until triggerActions(), so
        // the test decides when the reply arrives.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        // open() is not used here, because it idles the looper and the reply must stay pending
        // until after destroy.
        val controller = Robolectric.buildActivity(StoreTestStatsActivity::class.java,
            Intent(app, StoreTestStatsActivity::class.java).putExtra(StoreTestStatsActivity.PARAM_TEST_ID, 601)).setup()
        val presenter = fragment(controller.get()).presenter
        // The screen is destroyed while the leaderboard request is still held.
        controller.pause().stop().destroy()
        // Releases the held request only after destroy, so its result can only reach a detached
        // presenter.
        io.triggerActions()
        assertFalse(presenter.isViewAttached)
    }

    @Test
    fun failedCallShowsTheServersMessageAndEndsLoading() {
        // Id 999 makes the server answer with an error whose message the screen shows as a toast.
        val activity = open(StoreTestStatsActivity.PARAM_TEST_ID to 999)
        assertEquals("Test not found", ShadowToast.getTextOfLatestToast())
        // The loading flag must be cleared on failure too.
        assertFalse(fragment(activity).presenter.isLoading())
    }
}
