/*
 * Tests the batch timing screen for batch 101 against the stub server's seeded data. Expected
 * values are not hard-coded. They are computed from the server's "timings" array for the same
 * batch and weekday, so the tests hold on any run date. subjects() lays the list out on a very
 * tall screen and reads each row's subject. The cases are today's list, paging past a full page of
 * 50, picking another day, and an error followed by a retry.
 */
package app.ui.batchtiming

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.StubServerRule
import app.data.DataManager
import co.tarly.uthly.R
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class BatchTimingActivityTest {

    @get:Rule
    val stub = StubServerRule()
    private val app = RuntimeEnvironment.getApplication()
    private val server get() = stub.server

    @Before
    fun setUp() {
        DataManager(app).setAccessToken("tutor-token-1")
    }

    private fun open(batchId: Int) = Robolectric.buildActivity(BatchTimingActivity::class.java,
        BatchTimingActivity.createIntent(app, batchId)).setup().get()

    /** The seeded subjects of batch 101 on the date, by start time. */
    private fun seededSubjects(date: LocalDate) = server.db.getAsJsonArray("timings").map { it.asJsonObject }
        .filter { it["batchId"].asInt == 101 && it["day"].asString == date.dayOfWeek.name }
        .sortedBy { it["startTime"].asString }.map { it["subject"].asString }

    private fun subjects(list: RecyclerView): List<String> {
        // A height of 20000 lets every loaded row be bound in one layout. No looper idle happens
        // here, so only rows already in the adapter are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 20000)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_timing_subject).text.toString()
        }
    }

    @Test
    fun listsTodaysTimingsOfTheBatch() {
        val activity = open(101)
        assertEquals(seededSubjects(LocalDate.now()), subjects(activity.findViewById(R.id.rv_timings)))
        // The day strip always holds seven days.
        assertEquals(7, activity.findViewById<RecyclerView>(R.id.rv_days).adapter!!.itemCount)
        assertEquals("4 of 4 students", activity.findViewById<TextView>(R.id.tv_student_count).text.toString())
    }

    @Test
    fun fullPageIsFollowedByThePageFromOffset50() {
        val timings = server.db.getAsJsonArray("timings")
        // Adds 55 extra timings for batch 101 today, which is more than a 50-row page. "%02d"
        // gives "20:00" to "20:54", so their string order is their time order.
        for (i in 0 until 55) {
            timings.add(JsonObject().apply {
                addProperty("id", 1000 + i); addProperty("batchId", 101); addProperty("day", LocalDate.now().dayOfWeek.name)
                addProperty("startTime", String.format("20:%02d", i)); addProperty("endTime", "21:00"); addProperty("subject", "Extra $i")
            })
        }
        // Computed after the additions, so the expected list holds the seeded rows plus all 55
        // extras.
        val expected = seededSubjects(LocalDate.now())
        val activity = open(101)
        val list = activity.findViewById<RecyclerView>(R.id.rv_timings)
        // The first response is capped at 50 rows.
        assertEquals(50, list.adapter!!.itemCount)

        // Scrolling to the last of the 50 rows triggers the next request, and the idle delivers
        // it.
        list.scrollToPosition(49)
        ShadowLooper.idleMainLooper()
        assertEquals(expected, subjects(list))
    }

    @Test
    fun pickingAnotherDayShowsThatDaysTimings() {
        val activity = open(101)
        val days = activity.findViewById<RecyclerView>(R.id.rv_days)
        // Position 2 in the day strip is the day two days after today, as the expected date below
        // assumes.
        days.findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        val day = LocalDate.now().plusDays(2)
        assertEquals(seededSubjects(day), subjects(activity.findViewById(R.id.rv_timings)))
        // Only the text before the first comma is compared, case-insensitively, against the
        // weekday name.
        assertEquals(day.dayOfWeek.name.lowercase(), activity.findViewById<TextView>(R.id.tv_selected_date).text.split(",")[0].lowercase())
    }

    @Test
    fun serverErrorShowsErrorStateAndRetryRepeatsTheRequest() {
        // With the server down, the first request fails and the screen shows its error state.
        server.stop()
        val activity = open(101)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_empty).visibility)
        assertEquals(app.getString(R.string.connection_error), activity.findViewById<TextView>(R.id.tv_empty_message).text.toString())

        // Restarts the server so that only the retry can succeed.
        stub.start()
        // requestsDuring returns the requests made while the block ran, as one string. That string
        // is searched below and used as the assertion message.
        val requests = stub.requestsDuring { activity.findViewById<View>(R.id.btn_retry).performClick() }
        // the retry asks for the same timings, with no course id as the first request had none
        assertTrue(requests, requests.contains("GET /v2/batches/101/timings?date=") && !requests.contains("courseId"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_empty).visibility)
        assertEquals(seededSubjects(LocalDate.now()), subjects(activity.findViewById(R.id.rv_timings)))
    }
}
