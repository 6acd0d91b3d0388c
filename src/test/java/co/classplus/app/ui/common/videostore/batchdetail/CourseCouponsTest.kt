/*
 * Tests the course purchase box against the stub server. It covers coupons for a student and a
 * tutor, creating orders, and courses that need a delivery address. open() starts the course
 * screen for a token, a user type and a course number. settle() runs after every tap so the
 * resulting requests and UI updates are finished before anything is read. Amounts are shown in
 * rupees, while selectedValue and order amounts are in paise.
 */
package co.classplus.app.ui.common.videostore.batchdetail

import co.classplus.app.ui.common.videostore.batchdetail.CourseScreen.open
import co.classplus.app.ui.common.videostore.batchdetail.CourseScreen.settle
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.StubServerRule
import app.ui.datepicker.AppConstants
import stubs.CouponArea
import co.classplus.app.ui.common.videostore.batchdetail.overview.AddAddressActivity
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CourseCouponsTest {

    @get:Rule
    val stub = StubServerRule()
    private val app = RuntimeEnvironment.getApplication()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Opens the student's coupon sheet from the price box, types the code and taps its action. */
    private fun typeCoupon(student: Activity, code: String): Dialog {
        // The same control opens the coupon sheet when no coupon is applied, and removes the
        // coupon when one is.
        student.findViewById<View>(R.id.tvCouponAction).performClick()
        settle(student)
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.couponCodeStudent).setText(code)
        sheet.findViewById<View>(R.id.couponActionStudent).performClick()
        settle(student)
        return sheet
    }

    @Test
    fun aStudentAppliesASeededCouponAndRemovesIt() {
        val student = open("student-token-3", AppConstants.UserType.STUDENT, 1)
        assertEquals("₹1199.00", text(student, R.id.tvStudentAmountPayableAmount))
        assertEquals("APPLY", text(student, R.id.tvCouponAction))

        // The code is typed in lower case and shown as "NEW300". The price drops from 1199.00 to
        // 899.00, and the selected value is 899.00 × 100 = 89900.
        typeCoupon(student, "new300")
        assertEquals("₹899.00", text(student, R.id.tvStudentAmountPayableAmount))
        assertEquals("NEW300", text(student, R.id.tvCouponCode))
        assertEquals(89900L, student.selectedValue)

        // With a coupon applied, this tap removes it instead of opening the sheet.
        student.findViewById<View>(R.id.tvCouponAction).performClick()
        settle(student)
        assertEquals(app.getString(R.string.coupon_removed), ShadowToast.getTextOfLatestToast())
        assertEquals("₹1199.00", text(student, R.id.tvStudentAmountPayableAmount))
        assertEquals("APPLY", text(student, R.id.tvCouponAction))
    }

    @Test
    fun aWrongOrExpiredCodeShowsTheServersMessageAndKeepsThePrice() {
        val student = open("student-token-3", AppConstants.UserType.STUDENT, 1)
        typeCoupon(student, "NOPE")
        assertEquals("Invalid coupon code", ShadowToast.getTextOfLatestToast())
        // Both failing codes leave the price unchanged and show the server's own text.
        typeCoupon(student, "DIWALI25")
        assertEquals("This coupon has expired", ShadowToast.getTextOfLatestToast())
        assertEquals("₹1199.00", text(student, R.id.tvStudentAmountPayableAmount))
    }

    @Test
    fun buyingCreatesTheOrderAndOnlyAPaidOrderIsPurchased() {
        val student = open("student-token-3", AppConstants.UserType.STUDENT, 1)
        typeCoupon(student, "NEW300")
        // Buying creates an order, but the order is unpaid, so the purchase is not completed.
        student.findViewById<View>(R.id.btn_bottom).performClick()
        settle(student)
        assertEquals(app.getString(R.string.payment_not_completed), ShadowToast.getTextOfLatestToast())
        val order = stub.server.db.getAsJsonArray("courseOrders")[0].asJsonObject
        // The order amount includes the applied coupon.
        assertEquals(89900L, order.get("amount").asLong)
        assertEquals(View.GONE, student.findViewById<View>(R.id.ll_payment_summary).visibility)

        // Marks the stored order as paid on the server side.
        CouponArea.markPaid(stub.server, order.get("id").asString)
        student.findViewById<View>(R.id.btn_bottom).performClick()
        settle(student)
        // The second tap reuses the existing order instead of creating another one.
        assertEquals(1, stub.server.db.getAsJsonArray("courseOrders").size())
        assertEquals(View.VISIBLE, student.findViewById<View>(R.id.ll_payment_summary).visibility)
        assertEquals(View.GONE, student.findViewById<View>(R.id.ll_bottom_btn).visibility)
    }

    @Test
    fun theTutorsCouponListLoadsItsSecondPageAndASelectedCouponApplies() {
        val tutor = open("tutor-token-1", AppConstants.UserType.TUTOR, 1)
        val strip = tutor.findViewById<RecyclerView>(R.id.rv_coupon_display)
        // The first page of the tutor's coupon strip holds 20 coupons.
        assertEquals(20, strip.adapter!!.itemCount)
        // Scrolling to the last of the 20 loads the next page, which adds one coupon.
        strip.scrollToPosition(19)
        settle(tutor)
        assertEquals(21, strip.adapter!!.itemCount)

        strip.scrollToPosition(20)
        settle(tutor)
        strip.findViewHolderForAdapterPosition(20)!!.itemView.performClick()
        settle(tutor)
        assertEquals("BATCH21", text(tutor, R.id.tvCouponCode))
        // Selecting the 21st coupon lowers the price from 1199.00 to 1128.00, a discount of 71.00.
        assertEquals("₹1128.00", text(tutor, R.id.tvStudentAmountPayableAmount))
    }

    @Test
    fun buyingACourseThatShipsAsksForTheAddressAndOrdersWithIt() {
        val student = open("student-token-3", AppConstants.UserType.STUDENT, 5)
        student.findViewById<View>(R.id.btn_bottom).performClick()
        // Course 5 asks for an address first, so the buy tap starts AddAddressActivity for a
        // result instead of ordering.
        val started = shadowOf(student).nextStartedActivityForResult.intent
        assertEquals(AddAddressActivity::class.java.name, started.component!!.className)
        assertEquals(true, started.getBooleanExtra("IS_BUY_PROCESS", false))

        // Returns address 41 to the screen, which then places the order with it.
        shadowOf(student).receiveResult(started, Activity.RESULT_OK, Intent().putExtra("ADDRESS_ID", 41))
        settle(student)
        assertEquals(app.getString(R.string.payment_not_completed), ShadowToast.getTextOfLatestToast())
        assertEquals(41, stub.server.db.getAsJsonArray("courseOrders")[0].asJsonObject.get("deliveryAddressId").asInt)
        // The order stays unpaid, so no purchase is recorded for course 5.
        assertTrue(stub.server.db.getAsJsonArray("purchases").none { it.asJsonObject.get("courseId").asInt == 5 })
    }
}
