/*
 * Robolectric tests of the homework form that create and edit homework against the stub server,
 * with date and time pickers, student selection, attachments and permission grants. Each test
 * signs in as the tutor in setUp, opens the form with no homework to create one or with an
 * AssignmentDetail to edit one, and checks the saved record in the stub's homeworks array. Child
 * screens such as student selection and the file picker are run by runStarted, which builds the
 * started activity, lets the test act on it and feeds its result back to the form. The picker
 * dialogs are child fragments of the form fragment and are looked up by their tags.
 */
package co.classplus.app.ui.tutor.batchdetails.homework

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.StubServerRule
import app.data.DataManager
import app.ui.common.utils.pickers.DatePickerFragment
import app.ui.common.utils.pickers.TimePickerFragment
import app.ui.homework.create.HomeworkCreateUpdateFragment
import co.classplus.app.data.model.homework.AssignmentDetail
import co.classplus.app.data.model.notices.history.Attachment
import co.classplus.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity
import co.tarly.uthly.R
import droidninja.filepicker.FilePickerActivity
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
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HomeworkCreateUpdateActivityTest {

    @get:Rule
    val stub = StubServerRule()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        DataManager(app).setAccessToken("tutor-token-1")
    }

    /**
     * A null homework opens an empty form for a new entry; a non-null one opens the form filled
     * for editing.
     */
    private fun open(homework: AssignmentDetail? = null): HomeworkCreateUpdateActivity = Robolectric.buildActivity(
        HomeworkCreateUpdateActivity::class.java, HomeworkCreateUpdateActivity.createIntent(app, 101, "MATH10", 4, homework)).setup().get()

    private fun form(activity: Activity) =
        (activity as HomeworkCreateUpdateActivity).supportFragmentManager.findFragmentByTag(HomeworkCreateUpdateFragment.TAG)!!

    private fun dialog(activity: Activity, tag: String) =
        (form(activity).childFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!

    /** Runs the started activity for result and hands its result back to [activity]. */
    private fun <T : Activity> runStarted(activity: Activity, type: Class<T>, act: (T) -> Unit = {}) {
        // Idling first lets a pending start be recorded before it is taken.
        ShadowLooper.idleMainLooper()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(type.name, started.intent.component!!.className)
        // The child is built from the very intent the form started, so it sees the same extras.
        val child = Robolectric.buildActivity(type, started.intent).setup().get()
        act(child)
        assertTrue(child.isFinishing)
        // receiveResult matches the intent to its original request and calls the form's
        // onActivityResult with the child's code and data; the second idle then runs the form's
        // follow-up work.
        shadowOf(activity).receiveResult(started.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        ShadowLooper.idleMainLooper()
    }

    private fun rowOf(list: RecyclerView, name: String): View {
        // A 480×4000 layout attaches every row so that each position has a holder; if no row has
        // the name, first throws NoSuchElementException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.tv_name).text == name }
    }

    /**
     * Returns the stored homework object itself, so reads show what the form saved.
     */
    private fun homework(id: Int) = stub.server.db.getAsJsonArray("homeworks").map { it.asJsonObject }.first { it["id"].asInt == id }

    @Test
    fun tutorCreatesHomeworkForTwoStudentsWithADocument() {
        // Writes a small file so that the uploaded size can later be compared with its length.
        val pdf = File(app.filesDir, "picker/worksheet.pdf").apply { parentFile!!.mkdirs(); writeText("x = 2y + 1") }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = open()
        activity.findViewById<TextView>(R.id.et_topic).text = "Linear equations"

        activity.findViewById<View>(R.id.ll_submission_date).performClick()
        ShadowLooper.idleMainLooper()
        // Due date two days ahead; confirming the date picker opens the time picker next, so the
        // looper is idled between them.
        val due = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) }
        (dialog(activity, DatePickerFragment.TAG) as DatePickerDialog).apply {
            updateDate(due[Calendar.YEAR], due[Calendar.MONTH], due[Calendar.DAY_OF_MONTH])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        ShadowLooper.idleMainLooper()
        (dialog(activity, TimePickerFragment.TAG) as TimePickerDialog).apply {
            updateTime(17, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }

        activity.findViewById<View>(R.id.btn_select_students).performClick()
        runStarted(activity, SelectHomeworkStudentActivity::class.java) {
            // Select-all and then two taps leave two of the students chosen, ids 201 and 203, as
            // the count and the saved ids show.
            it.findViewById<View>(R.id.cb_select_all).performClick()
            val list = it.findViewById<RecyclerView>(R.id.rv_students)
            rowOf(list, "Ravi Kumar").performClick()
            rowOf(list, "Arjun Singh").performClick()
            it.findViewById<View>(R.id.btn_done).performClick()
        }
        assertEquals("2 Students", activity.findViewById<TextView>(R.id.tv_student_count).text.toString())

        activity.findViewById<View>(R.id.btn_attach).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_gallery).performClick()
        // The file picker is run with no actions and gives one document back to the form.
        runStarted(activity, FilePickerActivity::class.java)
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.rv_documents).adapter!!.itemCount)

        activity.findViewById<View>(R.id.btn_done).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The created homework is the last entry in the store; its single attachment URL matches
        // exactly one stored file, whose size equals the local file's length.
        val created = stub.server.db.getAsJsonArray("homeworks").last().asJsonObject
        assertEquals("Linear equations", created["topic"].asString)
        assertEquals(listOf(201, 203), created["studentIds"].asJsonArray.map { it.asInt })
        val url = created["attachments"].asJsonArray.single().asString
        val file = stub.server.db.getAsJsonArray("files").map { it.asJsonObject }.single { it["url"].asString == url }
        assertEquals(pdf.length().toInt(), file["size"].asInt)
        // The 17:30 chosen on the time picker appears in the saved due date.
        assertTrue(created["dueDate"].asString.contains("T17:30"))
    }

    @Test
    fun grantedPermissionsOpenThePhotoPickerAndTheVoiceRecorder() {
        // Sets the voice-note flag in the stored organization details before any form is opened.
        DataManager(app).setOrganizationDetailsJson("{\"isVoiceNoteEnabled\": 1}")
        /** A new form whose attach option [option] is chosen, and the permissions it asks for allowed. */
        fun chooseAndAllow(option: Int): Activity {
            val activity = open()
            activity.findViewById<View>(R.id.btn_attach).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()
            val request = shadowOf(activity).lastRequestedPermission
            // A fresh IntArray is all zeros, and 0 is PERMISSION_GRANTED, so the reply grants
            // every requested permission.
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
            ShadowLooper.idleMainLooper()
            return activity
        }
        // The camera option starts its picker for result with PHOTOS set to true.
        assertTrue(shadowOf(chooseAndAllow(R.id.ll_camera)).nextStartedActivityForResult.intent.getBooleanExtra("PHOTOS", false))
        chooseAndAllow(R.id.ll_audio)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnStartStopRecording))
    }

    @Test
    fun editingFillsTheFormAndSendsAnUpdate() {
        // Two of the four students selected with allSelected 0 should show as "2 Students"; the
        // attachment is an existing server URL.
        val homework = AssignmentDetail().apply {
            id = 501; topic = "Quadratic equations"; notes = "Exercise 4.2"
            submissionDate = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS; totalStudentsInBatch = 4
            allSelected = 0; selectedStudents = arrayListOf(201, 202); sendSms = 1
            attachments = arrayListOf(Attachment().apply { url = "files/homework/501/sheet.pdf" })
        }
        val activity = open(homework)
        assertEquals("Quadratic equations", activity.findViewById<TextView>(R.id.et_topic).text.toString())
        assertEquals("2 Students", activity.findViewById<TextView>(R.id.tv_student_count).text.toString())
        assertEquals(app.getString(R.string.save_changes), activity.findViewById<TextView>(R.id.btn_done).text.toString())
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.rv_documents).adapter!!.itemCount)

        activity.findViewById<TextView>(R.id.et_topic).text = "Quadratic equations, part 2"
        // The save sends an update to record 501, which keeps its attachment, students and SMS
        // flag and gets the new topic.
        activity.findViewById<View>(R.id.btn_done).performClick()
        assertTrue(activity.isFinishing)
        val saved = homework(501)
        assertEquals("Quadratic equations, part 2", saved["topic"].asString)
        assertEquals(listOf("files/homework/501/sheet.pdf"), saved["attachments"].asJsonArray.map { it.asString })
        assertEquals(listOf(201, 202), saved["studentIds"].asJsonArray.map { it.asInt })
        assertEquals(1, saved["sendSms"].asInt)
    }

    @Test
    fun emptyTopicIsRefused() {
        val activity = open()
        // The count is taken before the click, so the check below shows that nothing was stored.
        val count = stub.server.db.getAsJsonArray("homeworks").size()
        activity.findViewById<View>(R.id.btn_done).performClick()
        assertEquals(app.getString(R.string.Topic_name_required), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertEquals(count, stub.server.db.getAsJsonArray("homeworks").size())
    }
}
