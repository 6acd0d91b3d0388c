/*
 * Robolectric tests of the tutor's batch screen, opened by batch code against the stub server: the
 * batch summary and timings, a student's view, unarchiving, a co-owner's refusal and a server
 * error. Each test signs a user in through DataManager, builds the activity from createIntent and
 * idles the main looper so the server's reply is shown. chem11 returns the stub's live JSON object
 * for the batch, so tests can archive it before opening and can read what the screen wrote back.
 */
package co.classplus.app.ui.tutor.batchdetails

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.StubServerRule
import app.data.DataManager
import app.ui.datepicker.AppConstants
import co.classplus.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity
import co.tarly.uthly.R
import org.junit.Assert.assertEquals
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
class BatchDetailsActivityTest {

    @get:Rule
    val stub = StubServerRule()
    private val app = RuntimeEnvironment.getApplication()

    /** Opens the batch in the session of the user (id, token, role: 3 tutor, 1 student). */
    private fun open(code: String, userId: Int = 1, token: String = "tutor-token-1", role: Int = AppConstants.UserType.TUTOR.value): BatchDetailsActivity {
        // The session is stored before the activity is built, so the first fetch is made as this
        // user.
        DataManager(app).apply { setAccessToken(token); setUserId(userId); setUserType(role) }
        // Idling after setup delivers the fetch response, so the views are filled when open
        // returns.
        val activity = Robolectric.buildActivity(BatchDetailsActivity::class.java, BatchDetailsActivity.createIntent(app, code)).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun BatchDetailsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Returns the stored object itself, not a copy, so addProperty changes what the server serves,
     * and later reads show the screen's updates.
     */
    private fun chem11() = stub.server.db.getAsJsonArray("batches").map { it.asJsonObject }.first { it["code"].asString == "CHEM11" }

    @Test
    fun showsTheBatchFromTheServerAndAddsStudents() {
        val activity = open("CHEM11")
        assertEquals("Class 11 Chemistry", activity.text(R.id.tv_batch_name))
        assertEquals("CHEM11", activity.text(R.id.tv_batch_code))
        assertEquals("Physical chemistry, Organic chemistry", activity.text(R.id.tv_subjects))
        // Four students: the first three are named and the rest are counted, here as "and 1 more".
        assertEquals("Ishaan Rao, Sara Khan, Dev Malhotra and 1 more", activity.text(R.id.tv_student_names))
        assertEquals("3 present, 1 absent", activity.text(R.id.tv_attendance_summary))
        assertEquals("2 join requests", activity.text(R.id.tv_join_requests))
        val timings = activity.findViewById<RecyclerView>(R.id.rv_timings)
        // A fixed 2000×400 layout attaches all three timing rows; findViewHolderForAdapterPosition
        // gives null for a row that is not attached, and the !! would then throw.
        timings.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        timings.layout(0, 0, 2000, 400)
        assertEquals(listOf("Tue 17:00 – 18:00", "Thu 17:00 – 18:00", "Sat 09:30 – 11:00"), (0 until timings.adapter!!.itemCount).map {
            val item = timings.findViewHolderForAdapterPosition(it)!!.itemView
            item.findViewById<TextView>(R.id.tv_timing_day).text.toString() + " " + item.findViewById<TextView>(R.id.tv_timing_time).text
        })

        activity.findViewById<View>(R.id.ll_add_students).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(AddStudentFromContactsActivity::class.java.name, started.component!!.className)
        assertEquals("CHEM11", started.getStringExtra("PARAM_BATCH_CODE"))
    }

    @Test
    fun aStudentSeesTheBatchWithItsLatestNotice() {
        // User 712 with the student role sees the latest notice, and the students section is
        // hidden.
        val activity = open("CHEM11", 712, "student-token-712", AppConstants.UserType.STUDENT.value)
        assertEquals("Class 11 Chemistry", activity.text(R.id.tv_batch_name))
        assertEquals("Unit test on Saturday: chapters 1 to 3.", activity.text(R.id.tv_notice_description))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_students_section).visibility)
    }

    @Test
    fun unarchivingAfterTheConfirmationShowsTheBatchActiveAgain() {
        // Marks the batch archived before it loads, so the archived label shows and the attendance
        // button leads to the unarchive prompt.
        chem11().addProperty("isArchive", 1)
        val activity = open("CHEM11")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_archived).visibility)

        // On an archived batch this button asks for confirmation first; the positive button sends
        // the unarchive, and idling delivers the reply.
        activity.findViewById<View>(R.id.btn_mark_attendance).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The server record is back to 0, and the screen hides the label and restores the button's
        // normal text.
        assertEquals(0, chem11()["isArchive"].asInt)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_archived).visibility)
        assertEquals(app.getString(R.string.mark_attendance), activity.text(R.id.btn_mark_attendance))
    }

    @Test
    fun aCoOwnerIsToldToAskTheOwnerToUnarchive() {
        chem11().addProperty("isArchive", 1)
        // User 711 keeps the default tutor role but is not the owner, so the click only shows a
        // toast and the store stays archived.
        val activity = open("CHEM11", 711, "faculty-token-711")
        activity.findViewById<View>(R.id.btn_mark_attendance).performClick()
        assertEquals(app.getString(R.string.ask_onwer_to_unarchive), ShadowToast.getTextOfLatestToast())
        assertEquals(1, chem11()["isArchive"].asInt)
    }

    @Test
    fun aFailedFetchShowsTheServersError() {
        // User 711 asking for PHY12 gets the server's refusal text in the batch message view.
        val activity = open("PHY12", 711, "faculty-token-711")
        assertEquals("This batch is not yours", activity.text(R.id.tv_batch_message))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_batch_message).visibility)
    }
}
