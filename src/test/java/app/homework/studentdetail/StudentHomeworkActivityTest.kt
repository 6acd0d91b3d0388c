/*
 * Checks the tutor's view of one student's submission for homework 501 against the stub server:
 * what is shown, attachments, approve, resubmit refused then retried, remind, and a failed load
 * then retry. `open` starts the activity for a student id after `setUp` stores the token.
 * `submission` returns the server's live record, so tests can change it before or after opening.
 * Each action's effect is checked both on the server record and on the reloaded screen.
 */
package app.homework.studentdetail

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.StubServerRule
import app.data.DataManager
import co.tarly.uthly.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StudentHomeworkActivityTest {

    @get:Rule
    val stub = StubServerRule()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        DataManager(app).setAccessToken("tutor-token-1")
    }

    /**
     * Builds the activity for homework 501 and the given student, and runs it through `setup()`.
     */
    private fun open(studentId: Int) = Robolectric.buildActivity(StudentHomeworkActivity::class.java,
        StudentHomeworkActivity.createIntent(app, 501, studentId)).setup().get()

    private fun StudentHomeworkActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Returns the live record, not a copy; `first` throws when that student has no submission.
     */
    private fun submission(studentId: Int) = stub.server.db.getAsJsonArray("submissions").map { it.asJsonObject }
        .first { it["homeworkId"].asInt == 501 && it["studentId"].asInt == studentId }

    @Test
    fun showsTheSeededSubmissionWithItsAttachments() {
        val activity = open(201)
        assertEquals("Submitted", activity.text(R.id.tv_status))
        assertEquals("Submitted on 10 Dec 2026, 05:30 PM", activity.text(R.id.tv_submitted_on))
        assertEquals("Solved all ten, the last two by the formula.", activity.text(R.id.tv_answer))
        val rows = activity.findViewById<LinearLayout>(R.id.ll_attachments)
        val names = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_file_name).text.toString() }
        assertEquals(listOf("ravi-answers.pdf", "ravi-page1.jpg"), names)
        // A PDF row shows its extension in capitals and hides the thumbnail.
        assertEquals("PDF", rows.getChildAt(0).findViewById<TextView>(R.id.tv_file_extension).text.toString())
        assertEquals(View.GONE, rows.getChildAt(0).findViewById<View>(R.id.tv_thumbnail).visibility)
        // The image row's thumbnail text ends with an image transformation segment followed by the
        // attachment's stored path.
        assertTrue(rows.getChildAt(1).findViewById<TextView>(R.id.tv_thumbnail).text
            .endsWith("/upload/w_300,h_300,e_blur:500/files/homework/501/ravi-page1.jpg"))
    }

    @Test
    fun anAttachmentWithNoExtensionIsListedByItsName() {
        // An attachment path without an extension is listed by its last segment, with an empty
        // extension text.
        submission(201).getAsJsonArray("attachments").add("files/homework/501/ravi-notes")
        val rows = open(201).findViewById<LinearLayout>(R.id.ll_attachments)
        assertEquals("ravi-notes", rows.getChildAt(2).findViewById<TextView>(R.id.tv_file_name).text.toString())
        assertEquals("", rows.getChildAt(2).findViewById<TextView>(R.id.tv_file_extension).text.toString())
    }

    @Test
    fun approvingChangesTheStatusOnTheServerAndTheScreenReloads() {
        val activity = open(201)
        activity.findViewById<TextView>(R.id.et_remark).text = "Well done"
        activity.findViewById<View>(R.id.btn_approve).performClick()
        // Approving sets status 2, stores the remark and reloads the screen with the new status,
        // the remark and a toast.
        assertEquals(2, submission(201)["status"].asInt)
        assertEquals("Well done", submission(201)["remark"].asString)
        assertEquals("Approved", activity.text(R.id.tv_status))
        assertEquals("Remark: Well done", activity.text(R.id.tv_remark))
        assertEquals(app.getString(R.string.status_updated), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aStatusTheServerRefusesShowsItsMessageAndRetrySendsItAgain() {
        val activity = open(201)
        // Status 0 is set after opening, so the screen still offers resubmit, but the server
        // refuses it with its own message.
        submission(201).addProperty("status", 0)
        activity.findViewById<View>(R.id.btn_resubmit).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_error).visibility)
        assertEquals("Ravi Kumar has not submitted this homework", activity.text(R.id.tv_error_message))

        // Once status is 1 again, retry sends the same resubmit, which the server turns into
        // status 3.
        submission(201).addProperty("status", 1)
        activity.findViewById<View>(R.id.btn_retry).performClick()
        assertEquals(3, submission(201)["status"].asInt)
        assertEquals("Asked to resubmit", activity.text(R.id.tv_status))
    }

    @Test
    fun remindShowsTheServersMessage() {
        val activity = open(202)
        assertEquals("Not submitted", activity.text(R.id.tv_status))
        activity.findViewById<View>(R.id.btn_remind).performClick()
        // The toast shows the server's message, and the server records `remindedAt` on the
        // submission.
        assertEquals("Reminder sent to Meera Nair", ShadowToast.getTextOfLatestToast())
        assertTrue(submission(202).has("remindedAt"))
    }

    @Test
    fun aFailedLoadShowsTheErrorAndRetryLoadsAgain() {
        // Student 203 has no submission, so the error shows and the content stays hidden.
        val activity = open(203)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_error).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.sv_content).visibility)
        assertEquals("This student has no such homework", activity.text(R.id.tv_error_message))

        // Copies student 202's record with a new id and student 203. `deepCopy` keeps the edits
        // from changing 202's own record.
        stub.server.db.getAsJsonArray("submissions").add(submission(202).deepCopy().apply {
            addProperty("id", 553); addProperty("studentId", 203)
        })
        // Retry loads again and now finds the added submission.
        activity.findViewById<View>(R.id.btn_retry).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_error).visibility)
        assertEquals("Arjun Singh", activity.text(R.id.tv_student_name))
    }
}
