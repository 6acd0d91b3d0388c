/*
 * Robolectric tests of the course screen opened through CourseScreen.open against the stub server:
 * what a tutor and a student see for a seeded course, the error dialog for another institute's
 * course, retrying after a failed load, and footer links. The texts helper gathers the visible
 * TextViews under a view in layout order, so that list contents can be compared as plain strings.
 * One test removes a course from the stub store and then puts it back, so that the same screen can
 * both fail and recover.
 */
package co.classplus.app.ui.common.videostore.batchdetail

import co.classplus.app.ui.common.videostore.batchdetail.CourseScreen.open
import co.classplus.app.ui.common.videostore.batchdetail.CourseScreen.settle
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.StubServerRule
import app.ui.datepicker.AppConstants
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

@RunWith(RobolectricTestRunner::class)
class OnlineBatchDetailActivityTest {

    @get:Rule
    val stub = StubServerRule()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Throws if the id is missing or is not a TextView.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The shown text views under the view, in order. */
    private fun texts(view: View): List<TextView> = when {
        // isShown is false for a view that is hidden or sits under a hidden parent, so hidden
        // labels inside rows are left out.
        view is TextView && view.isShown -> listOf(view)
        // Recurses depth-first in child order, so the result follows the on-screen order of the
        // attached rows.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun showsTheSeededCourseToItsTutorAndToAStudent() {
        // Course 1 opened by its tutor shows the list price and the discount as separate labels.
        val tutor = open("tutor-token-1", AppConstants.UserType.TUTOR, 1)
        assertEquals("Algebra Foundations", text(tutor, R.id.tv_title))
        assertEquals("Algebra Foundations", text(tutor, R.id.tv_course_name))
        assertEquals("₹1499.00", text(tutor, R.id.tv_price))
        assertEquals("-₹300.00", text(tutor, R.id.tv_discount))
        assertEquals("Asha Verma", text(tutor, R.id.tv_faculty_name))
        assertEquals(listOf("Dev Sharma"), texts(tutor.findViewById(R.id.rv_faculties)).map { it.text.toString() })
        assertEquals(View.VISIBLE, tutor.findViewById<View>(R.id.llFooterActionContainer).visibility)
        assertEquals(View.GONE, tutor.findViewById<View>(R.id.ll_chat).visibility)

        val student = open("student-token-3", AppConstants.UserType.STUDENT, 1)
        assertEquals("Algebra Foundations", text(student, R.id.tv_course_name))
        // The student sees the final price, 1499.00 minus the 300.00 discount, which is 1199.00.
        assertEquals("₹1199.00", text(student, R.id.tv_final_price))
        assertEquals(app.getString(R.string.unlike_course), text(student, R.id.tvLikeCourse))
        assertEquals(View.VISIBLE, student.findViewById<View>(R.id.ll_bottom_btn).visibility)
        assertEquals(View.VISIBLE, student.findViewById<View>(R.id.ll_chat).visibility)
        // selectedValue is the final price times 100: 1199.00 becomes 119900.
        assertEquals(119900L, student.selectedValue)
        student.findViewById<View>(R.id.llFreeContentContainer).performClick()
        settle(student)
        assertEquals(listOf("Welcome to Algebra", "Chapter 1 notes"), texts(student.findViewById(R.id.rvFreeContent)).map { it.text.toString() })
    }

    @Test
    fun aCourseOfAnotherInstituteShowsTheErrorDialog() {
        // Course 3 belongs to another institute; the server's message appears in the standard
        // message view of the dialog.
        open("tutor-token-1", AppConstants.UserType.TUTOR, 3)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("This course belongs to another institute", dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun aFailedLoadRetriesTheSameCourse() {
        val courses = stub.server.db.getAsJsonArray("courses")
        // Removes course 1 from the store before opening, so the first load fails and the
        // no-connection view shows the server's reason.
        val course = courses.first { it.asJsonObject["id"].asInt == 1 }.also { courses.remove(it) }
        val activity = open("tutor-token-1", AppConstants.UserType.TUTOR, 1)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_no_connection).visibility)
        assertEquals("Course not found", text(activity, R.id.tv_no_connection_msg))

        // Putting the same object back and pressing retry reloads course 1; settle lets the new
        // response lay out before the views are checked.
        courses.add(course)
        activity.findViewById<View>(R.id.btn_retry).performClick()
        settle(activity)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_no_connection).visibility)
        assertEquals("Algebra Foundations", text(activity, R.id.tv_course_name))
    }

    @Test
    fun aFooterCardOpensTheOtherCourse() {
        val activity = open("tutor-token-1", AppConstants.UserType.TUTOR, 1)
        val footer = texts(activity.findViewById(R.id.rv_footer))
        // The footer's first text is its heading; the second is the card of the other course.
        assertEquals(listOf("More courses by Asha Verma", "Physics Crash Course"), footer.map { it.text.toString() })

        footer[1].performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(OnlineBatchDetailActivity::class.java.name, started.component!!.className)
        // The card opens another course screen with both the id and the name as extras.
        assertEquals(2, started.getIntExtra(OnlineBatchDetailActivity.PARAM_COURSE_ID, -1))
        assertEquals("Physics Crash Course", started.getStringExtra(OnlineBatchDetailActivity.PARAM_COURSE_NAME))
    }
}
