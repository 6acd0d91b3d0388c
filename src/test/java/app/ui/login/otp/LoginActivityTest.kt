/*
 * Tests the login screen against the stub server, starting from the app's launcher intent.
 * requestOtp reads the code the server made from its last "otpSessions" entry, so a test can sign
 * in without a real message. The cases are the splash pages, signing in, a wrong OTP, and signing
 * up an unknown contact. After a successful sign-in, a second launch finishes at once.
 */
package app.ui.login.otp

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.StubServerRule
import app.data.DataManager
import co.tarly.uthly.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @get:Rule
    val stub = StubServerRule()
    private val app = RuntimeEnvironment.getApplication()
    private val server get() = stub.server

    private fun launch(): LoginActivity {
        // The package's launcher intent must resolve to LoginActivity, which ties these tests to
        // the manifest entry.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, Intent(launch)).setup().get()
    }

    /** Types the contact, asks for the OTP and returns the one the server made. */
    private fun requestOtp(activity: LoginActivity, contact: String): String {
        activity.findViewById<EditText>(R.id.et_mobile_email).setText(contact)
        activity.findViewById<View>(R.id.btn_get_otp).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_otp).visibility)
        // The last session is the one the button just created.
        return server.db.getAsJsonArray("otpSessions").last().asJsonObject["otp"].asString
    }

    private fun verify(activity: LoginActivity, otp: String) {
        activity.findViewById<EditText>(R.id.et_otp).setText(otp)
        activity.findViewById<View>(R.id.btn_verify_otp).performClick()
    }

    @Test
    fun launcherShowsThreeSplashPages() {
        val activity = launch()
        val pager = activity.findViewById<ViewPager2>(R.id.view_pager_splash)
        assertEquals(3, pager.adapter!!.itemCount)

        val titles = listOf("Welcome to Uthly", "Structured content", "Stay in touch")
        val subtitles = app.resources.getStringArray(R.array.splash_revamp_sub_text)
        val images = listOf(R.mipmap.ic_launcher, R.drawable.ic_structured_content, R.drawable.ic_splash_communication)
        for (page in 0..2) {
            // Jumps to the page without a smooth scroll, then idles so the page is bound.
            pager.setCurrentItem(page, false)
            ShadowLooper.idleMainLooper()
            // ViewPager2's first child is its internal RecyclerView, which holds the page view
            // holders.
            val view = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(page)!!.itemView
            assertEquals(titles[page], view.findViewById<TextView>(R.id.text_view_description).text.toString())
            assertEquals(subtitles[page], view.findViewById<TextView>(R.id.text_view_sub_description).text.toString())
            val image = view.findViewById<ImageView>(R.id.image_splash_revamp)
            assertNotNull(image.drawable)
            // Checks which resource each page's image was built from, not just that an image is
            // present.
            assertEquals(images[page], shadowOf(image.drawable).createdFromResId)
        }
    }

    @Test
    fun signsInWithTheOtpTheServerMade() {
        val activity = launch()
        verify(activity, requestOtp(activity, "9876543210"))

        // A finishing activity means the sign-in moved on from this screen.
        assertTrue(activity.isFinishing)
        val dataManager = DataManager(app)
        assertEquals(server.db.getAsJsonArray("users")[0].asJsonObject["token"].asString, dataManager.getAccessToken())
        assertEquals("Asha Verma", dataManager.getUserName())
        assertEquals("+919876543210", dataManager.getUserMobile())
        // With a session now stored, a fresh launch finishes at once.
        assertTrue(launch().isFinishing)
    }

    @Test
    fun wrongOtpShowsItsMessage() {
        val activity = launch()
        val otp = requestOtp(activity, "9876543210")
        // Adds one and wraps at a million, so the code always differs from the real one but keeps
        // six digits. For example, "999999" becomes "000000".
        verify(activity, String.format("%06d", (otp.toInt() + 1) % 1_000_000))

        assertFalse(activity.isFinishing)
        assertEquals(app.getString(R.string.invalid_otp_try_again), activity.findViewById<TextView>(R.id.tv_message).text.toString())
        assertEquals(null, DataManager(app).getAccessToken())
    }

    @Test
    fun unknownUserSignsUpWithANameAndIsSignedIn() {
        val activity = launch()
        verify(activity, requestOtp(activity, "new.student@example.com"))
        // An unknown contact gets the registration form after the OTP is verified, instead of
        // being signed in.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_register).visibility)

        activity.findViewById<EditText>(R.id.et_name).setText("Kiran Rao")
        activity.findViewById<View>(R.id.btn_register).performClick()

        assertTrue(activity.isFinishing)
        val user = server.db.getAsJsonArray("users").last().asJsonObject
        assertEquals("Kiran Rao", user["name"].asString)
        // The server records the new user as signed up.
        assertEquals(1, user["signedUp"].asInt)
        assertEquals(user["token"].asString, DataManager(app).getAccessToken())
        assertEquals("Kiran Rao", DataManager(app).getUserName())
    }
}
