/*
 * Robolectric tests of the homework student-selection screen, run against the in-memory db of the
 * server that StubServerRule holds. Each test opens the screen from an intent, lays out its list
 * so every row is bound, clicks rows and the done button, and then reads either the result intent
 * or the db. setUp stores the tutor token through DataManager before each test, so the screen's
 * calls go out as that tutor.
 */
package co.classplus.app.ui.tutor.batchdetails.homework.selectStudent

import android.app.Activity
import android.content.Intent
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectHomeworkStudentActivityTest {

    @get:Rule
    val stub = StubServerRule()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        DataManager(app).setAccessToken("tutor-token-1")
    }

    /**
     * setup() takes the activity through its create-to-resume lifecycle before get() hands it
     * back, so the tests work with an activity that is already on screen.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(SelectHomeworkStudentActivity::class.java, intent).setup().get()

    private fun rows(list: RecyclerView): List<View> {
        // Measuring at an exact 480 by 4000 and laying out makes the list bind view holders.
        // Without the layout, findViewHolderForAdapterPosition gives null and the !! throws, and a
        // row that fell below the 4000 pixels would fail the same way.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun name(row: View) = row.findViewById<TextView>(R.id.tv_name).text.toString()

    @Test
    fun allSelectedLessOneReturnsTheFlagAndTheUnselectedId() {
        // With EXTRA_IS_ALL_SELECTED true, the expected result keeps the flag and reports only the
        // exception. After Meera Nair's row is clicked, the unselected list must be exactly [202].
        val activity = open(Intent(app, SelectHomeworkStudentActivity::class.java)
            .putExtra(SelectHomeworkStudentActivity.EXTRA_BATCH_CODE, "MATH10")
            .putExtra(SelectHomeworkStudentActivity.EXTRA_IS_ALL_SELECTED, true))
        val rows = rows(activity.findViewById(R.id.rv_students))
        assertEquals(listOf("Ravi Kumar", "Meera Nair", "Arjun Singh", "Priya Das"), rows.map(::name))
        rows.first { name(it) == "Meera Nair" }.performClick()
        activity.findViewById<View>(R.id.btn_done).performClick()

        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(result.getBooleanExtra(SelectHomeworkStudentActivity.EXTRA_IS_ALL_SELECTED, false))
        assertEquals(arrayListOf(202), result.getIntegerArrayListExtra(SelectHomeworkStudentActivity.EXTRA_UNSELECTED_ITEMS))
    }

    @Test
    fun submittedStudentsLoadAndBulkApproveApprovesTheChosenOnes() {
        // The added submission of student 203 for homework 501 has status 1 and no attachments.
        // The final check expects it still at 1, while 201 ends at 2 and 202 at 0.
        val submissions = stub.server.db.getAsJsonArray("submissions")
        submissions.add(JsonObject().apply {
            addProperty("id", 553); addProperty("homeworkId", 501); addProperty("studentId", 203); addProperty("status", 1)
            add("attachments", com.google.gson.JsonArray())
        })
        val activity = open(SelectHomeworkStudentActivity.createSubmittedIntent(app, 501))
        val rows = rows(activity.findViewById(R.id.rv_students))
        assertEquals(listOf("Ravi Kumar", "Arjun Singh"), rows.map(::name))
        // The first row's answer count must read as answers_counts formatted with 2.
        assertEquals(app.getString(R.string.answers_counts, 2), rows[0].findViewById<TextView>(R.id.tv_answers).text.toString())

        rows[1].performClick()
        activity.findViewById<View>(R.id.btn_done).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // submissions is the same JsonArray taken from the db before the screen opened, so this
        // map shows what the approve call wrote into those records.
        val status = submissions.associate { it.asJsonObject["studentId"].asInt to it.asJsonObject["status"].asInt }
        assertEquals(mapOf(201 to 2, 202 to 0, 203 to 1), status)
    }
}
