/*
 * Robolectric tests of adding phone contacts to a batch as students or faculty, and of the other
 * add calls of the view model behind the screen. Results are checked against the stub server's db
 * tables, the latest toast and the activity's result. setUp sets the tutor token and installs
 * PhoneContacts, whose order gives the row indices that checkAndAdd ticks. open sends batch code
 * MATH10, a batch id (101 unless given) and the faculty flag when asked. checkAndAdd lays out the
 * list, ticks rows, taps Add and drains the main looper before any assertion runs.
 */
package co.classplus.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.StubServerRule
import app.data.DataManager
import app.ui.contacts.add.AddContactsViewModel
import co.classplus.app.data.model.contact.ContactModel
import co.tarly.uthly.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.PhoneContacts

@RunWith(RobolectricTestRunner::class)
class AddStudentFromContactsActivityTest {

    @get:Rule
    val stub = StubServerRule()
    private val app = RuntimeEnvironment.getApplication()
    private val db get() = stub.server.db

    @Before
    fun setUp() {
        DataManager(app).setAccessToken("tutor-token-1")
        PhoneContacts.install()
    }

    private fun open(faculty: Boolean = false, batchId: Int = 101): AddStudentFromContactsActivity {
        val intent = Intent(app, AddStudentFromContactsActivity::class.java)
            .putExtra("PARAM_BATCH_CODE", "MATH10").putExtra("PARAM_BATCH_ID", batchId)
        // PARAM_ADD_FACULTY is put only when faculty is true; otherwise the extra is absent rather
        // than false.
        if (faculty) intent.putExtra("PARAM_ADD_FACULTY", true)
        return Robolectric.buildActivity(AddStudentFromContactsActivity::class.java, intent).setup().get()
    }

    /** Checks the contacts at those rows (PhoneContacts.CONTACTS' order) and taps Add. */
    private fun checkAndAdd(activity: Activity, vararg rows: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.rv_contacts)
        // Laying the list out at an exact 480 by 2000 binds a holder for each row index asked for.
        // A row left unbound makes the !! throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        rows.forEach { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<CheckBox>(R.id.cb_contact).performClick() }
        activity.findViewById<View>(R.id.btn_add).performClick()
        // Runs the work posted to the main looper, so the toast, the result code and finish are in
        // place before the caller asserts.
        ShadowLooper.idleMainLooper()
    }

    /**
     * The id is parsed as JSON before the search: 101 becomes the number 101, and "\"payments\""
     * becomes the JSON string payments, so each matches how it sits in the record's array. Records
     * without the key drop out through the null-safe chain.
     */
    private fun namesIn(table: String, idsKey: String, id: Any) = db.getAsJsonArray(table).map { it.asJsonObject }
        .filter { it[idsKey]?.asJsonArray?.contains(JsonParser.parseString(id.toString())) == true }.map { it["name"].asString }

    @Test
    fun checkedContactsJoinTheBatchAsStudentsAndTheScreenReturnsOk() {
        val activity = open()
        // Rows 0 and 2 are Anil Mehta and Chitra Iyer. Row 1, Bhavna Rao, is left unchecked and
        // must not join.
        checkAndAdd(activity, 0, 2)

        val students = namesIn("students", "batchIds", 101)
        assertTrue(students.containsAll(listOf("Anil Mehta", "Chitra Iyer")))
        assertFalse("Bhavna Rao" in students)
        assertEquals(app.getString(R.string.students_added_successfully), ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aContactAlreadyInTheBatchIsCountedAsNotAdded() {
        // Anil Mehta is seeded into batch 101 first, so checking rows 0 and 1 should add only
        // Bhavna Rao. The toast then reports 1 contact not added, the students table grows by
        // exactly one, and the result is still RESULT_OK.
        db.getAsJsonArray("students").add(JsonObject().apply {
            addProperty("id", 299); addProperty("name", "Anil Mehta"); addProperty("mobile", "9810011111")
            add("batchIds", JsonArray().apply { add(101) }); addProperty("joinedOn", "2026-11-02")
        })
        val before = db.getAsJsonArray("students").size()
        val activity = open()
        checkAndAdd(activity, 0, 1)

        assertEquals(app.getString(R.string.contacts_could_not_be_added, "1"), ShadowToast.getTextOfLatestToast())
        assertEquals(before + 1, db.getAsJsonArray("students").size())
        assertTrue("Bhavna Rao" in namesIn("students", "batchIds", 101))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun addFacultyAddsTheContactsAsFacultyOfTheBatch() {
        // Row 3 is Dev Malhotra. He must appear among the batch's faculties and not among its
        // students.
        checkAndAdd(open(faculty = true), 3)

        assertEquals(listOf("Dev Malhotra"), namesIn("faculties", "batchIds", 101))
        assertFalse("Dev Malhotra" in namesIn("students", "batchIds", 101))
        assertEquals(app.getString(R.string.faculty_added_successfuly), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theProgressShowsWhileACallRunsAndGoesWhenItIsRefused() {
        // The test expects a "Batch not found" toast for batch 999. The TestScheduler handler is
        // set only after open, so the calls started from here wait on it, keeping the progress
        // visible and Add disabled until triggerActions runs them.
        val activity = open(batchId = 999)
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        val progress = activity.findViewById<View>(R.id.progress_bar)
        checkAndAdd(activity, 0)
        assertEquals(View.VISIBLE, progress.visibility)
        assertFalse(activity.findViewById<View>(R.id.btn_add).isEnabled)

        io.triggerActions()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, progress.visibility)
        assertTrue(activity.findViewById<View>(R.id.btn_add).isEnabled)
        // A refused call leaves the screen open, with Add enabled again.
        assertFalse(activity.isFinishing)
        assertEquals("Batch not found", ShadowToast.getTextOfLatestToast())

        // the caretaker call reports its error as a failure, which leaves the progress too
        DataManager(app).setAccessToken("unknown-token")
        ViewModelProvider(activity)[AddContactsViewModel::class.java].addCaretakersFromPayments(arrayListOf(ContactModel("Anil Mehta", "9810011111")))
        ShadowLooper.idleMainLooper()
        // Progress shows again as soon as the caretaker call is started, before the held scheduler
        // has run it.
        assertEquals(View.VISIBLE, progress.visibility)
        io.triggerActions()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, progress.visibility)
        assertEquals("Please log in again", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theViewModelsOtherAddsReachTheServer() {
        val viewModel = ViewModelProvider(open())[AddContactsViewModel::class.java]
        // The spaced, prefixed number is still expected to store Anil Mehta in each table. The
        // four calls are queued first and then drained by one idleMainLooper.
        val anil = ContactModel("Anil Mehta", "+91 98100 11111")
        viewModel.addFacultyToCourse(arrayListOf(anil), 2)
        viewModel.addCaretakersFromEnquiry(arrayListOf(anil))
        viewModel.addCaretakersFromPayments(arrayListOf(anil, ContactModel("Short", "98100")))
        viewModel.addParent(anil, 201)
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("Anil Mehta"), namesIn("faculties", "courseIds", 2))
        assertEquals(listOf("Anil Mehta"), namesIn("caretakers", "sources", "\"payments\""))
        assertEquals(listOf("Anil Mehta"), namesIn("caretakers", "sources", "\"enquiry\""))
        // showedToast is used because the later parent toast replaces this one as the latest. The
        // count "1" is the one contact of the two sent that the test expects to be refused, while
        // Anil Mehta is stored.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.caretaker_could_not_added, "1")))
        assertEquals(listOf("Anil Mehta"), namesIn("parents", "studentIds", 201))
        assertEquals(app.getString(R.string.parent_added_successfully), ShadowToast.getTextOfLatestToast())
    }
}
