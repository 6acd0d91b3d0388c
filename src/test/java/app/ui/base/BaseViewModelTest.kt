/*
 * Tests the shared base view model's session handling against the stub server. The base is taken
 * from the login screen's view model, created through the activity's factory. setUp marks the
 * server's first user's token as expired and stores a logged-in tutor with access and refresh
 * tokens. It also records every view action, so tests check what reached the UI. The cases are the
 * token refresh and replay, leaving messaging topics on logout, and logging out when the refresh
 * fails.
 */
package app.ui.base

import androidx.lifecycle.ViewModelProvider
import app.StubServerRule
import app.data.DataManager
import app.ui.base.BaseViewModel.Companion.ViewAction
import app.ui.datepicker.AppConstants
import app.ui.login.otp.LoginActivity
import app.ui.login.otp.LoginOtpViewModel
import co.tarly.uthly.R
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BaseViewModelTest {

    @get:Rule
    val stub = StubServerRule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the rule's current server.
     */
    private val server get() = stub.server
    private lateinit var base: BaseViewModel
    private val actions = ArrayList<ViewAction>()

    @Before
    fun setUp() {
        // create() alone is enough for ViewModelProvider to build the view model.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).create().get()
        base = ViewModelProvider(activity, activity.vmFactory)[LoginOtpViewModel::class.java].getBase()
        // a signed-in tutor whose access token has expired
        server.db.getAsJsonArray("users")[0].asJsonObject.addProperty("tokenExpiryTime", 0)
        DataManager(app).apply {
            setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
            setUserType(AppConstants.UserType.TUTOR.value)
            setAccessToken("tutor-token-1")
            setRefreshToken("tutor-refresh-1")
        }
        // observeForever needs no lifecycle owner. LiveData replays its latest value to a new
        // observer, so the list is cleared and holds only actions caused by the test.
        base.getActions().observeForever { actions.add(it) }
        actions.clear()
    }

    @Test
    fun expiredTokenIsRefreshedAndTheRequestReplayed() {
        // The first call meets the expired token, so this asserts that the refresh happened and
        // the original request was sent again.
        base.fetchOrganizationDetails()

        val token = DataManager(app).getAccessToken()
        assertNotEquals("tutor-token-1", token)
        // The stored token must be the one the server issued on refresh, not just a different one.
        assertEquals(server.db.getAsJsonArray("users")[0].asJsonObject["token"].asString, token)
        assertTrue(actions.any { it is ViewAction.OrgDetailsLoadedAction })
        assertNotNull(base.loadOrganizationDetails())
        assertTrue(base.isTutor())
    }

    @Test
    fun logoutLeavesEveryTopicTheTutorJoined() {
        // The same collection is read here and checked again after each of the following calls.
        val topics = FirebaseMessaging.getInstance().topics
        base.updateFcmToken(base.getOrgCode())
        // Lets the topic subscriptions queued on the main looper finish before they are checked.
        ShadowLooper.idleMainLooper()
        // The topic set is the assertion message, so a failure shows what was joined.
        assertTrue(topics.toString(), "non_pro_tutors" in topics && "wl_non_pro_tutors" in topics)
        base.logoutUser(false)
        assertEquals(emptySet<String>(), topics.toSet())
    }

    @Test
    fun failedRefreshLogsOut() {
        // A refresh token the server does not accept makes the refresh fail.
        DataManager(app).setRefreshToken("not-a-refresh-token")
        base.fetchOrganizationDetails()

        assertTrue(actions.any { it is ViewAction.MessageAction && it.message == app.getString(R.string.you_have_been_logged_out) })
        assertTrue(actions.any { it is ViewAction.OpenLoginAction })
        assertNull(DataManager(app).getAccessToken())
        assertFalse(base.isTutor())
        // The stored login mode switches to logged out as well as the token being cleared.
        assertEquals(AppConstants.LoginMode.MODE_LOGGED_OUT.type, DataManager(app).getLoginModeType())
    }
}
