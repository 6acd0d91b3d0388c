/*
 * Persists login and organization data through DataManager, manages push-topic subscriptions and
 * device-token registration, and reports everything a screen must react to as ViewAction values on
 * one LiveData stream. Network calls are Rx chains that run on schedulerProvider.io(), deliver on
 * schedulerProvider.ui() and are held in compositeDisposable, which onCleared disposes. Failed
 * calls go to handleError. There, a 401 flagged as a refresh-token error starts
 * retryWithRefreshToken. A successful refresh stores the new token, and retryPendingRequest
 * replays the call that the tag names. A failed refresh logs the user out. Every other failure
 * becomes an ErrorAction.
 */
package app.ui.base

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.DataManager
import app.ui.common.CommonUtils
import app.ui.datepicker.AppConstants
import app.ui.datepicker.CleverTapHelper
import app.utils.getPermissionEnums
import app.utils.getPermissionEnumsList
import app.utils.rx.SchedulerProvider
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.AuthTokenModel
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.base.StudentBaseModel
import co.classplus.app.data.model.base.UserBaseModel
import co.classplus.app.data.model.chatV2.events.BaseSocketEvent
import co.classplus.app.data.model.chatV2.events.GlobalSocketEvent
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.data.model.login_signup_otp.GuestLoginDetails
import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.model.login_signup_otp.ParentLoginDetails
import co.classplus.app.data.model.login_signup_otp.StudentLoginDetails
import co.classplus.app.data.model.login_signup_otp.TutorLoginDetails
import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import co.classplus.app.data.model.payments.ezcredit.CreateLeadResponse
import co.classplus.app.data.model.payments.settings.FeeSettingsModel
import co.classplus.app.data.model.util.BlockedPackagesResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.tarly.uthly.R
import com.freshchat.consumer.sdk.Freshchat
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.push.IntercomPushClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import q.a.c_2

class BaseViewModel @Inject constructor(
    val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    val application: Application,
    val firebaseMessaging: FirebaseMessaging,
    private val compositeDisposable: CompositeDisposable,
    val cleverTapSingleton: CleverTapHelper
) : ViewModel(), ApiErrorHandler {

    /**
     * These tags travel from the failing call through handleError and retryWithRefreshToken to
     * retryPendingRequest, which compares against them to decide what to replay, so the strings
     * must stay identical in both places.
     */
    private val ORG_DETAILS_TAG = "API_ORG_DETAILS"
    private val FEE_SETTINGS_TAG = "API_FEE_SETTINGS"

    /**
     * This is the single stream of one-off UI events. It is written only through publishAction, so
     * setValue always runs on the main thread. An observer that attaches late sees only the latest
     * action.
     */
    private val actions: MutableLiveData<ViewAction> = MutableLiveData()

    companion object {

        // Each subclass carries a fixed code, so a consumer can branch on code as well as on type.
        // The 15 codes are unique but not in declaration order, for example LoadingAction is 5 and
        // ResetStateAction is 3, and ErrorAction uses -1.
        sealed class ViewAction(val code: Int) {
            class NavigateAction(val bundle: Bundle?, val tag: String?) : ViewAction(0)
            class MessageAction(val message: String? = null, val errorCode: Int? = null) : ViewAction(1)
            class OpenLoginAction : ViewAction(2)
            class LoadingAction(val loading: Boolean) : ViewAction(5)
            class ResetStateAction : ViewAction(3)
            class FeeSettingsAction(val feeSettings: FeeSettingsModel) : ViewAction(7)
            class FeeSettingsErrorAction : ViewAction(8)
            class LeadCreatedAction(val leadResponse: CreateLeadResponse?) : ViewAction(9)
            class ErrorAction(val message: String?) : ViewAction(-1)
            class NotifyLogoutAction : ViewAction(4)
            class OrgDetailsLoadedAction : ViewAction(10)
            class BlockedPackagesAction(val blockedPackages: ArrayList<String>) : ViewAction(11)
            class ToastAction(val text: String?) : ViewAction(12)
            class SocketEventAction(val event: GlobalSocketEvent) : ViewAction(13)
            class CmsBlockedPackagesAction(val cmsBlockedPackages: ArrayList<String>) : ViewAction(14)
        }
    }

    /**
     * Disposing cancels every request still in flight from this ViewModel, so no callback runs
     * after the screen is gone. A disposed CompositeDisposable also disposes anything added to it
     * later.
     */
    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    /**
     * The isGuest, isParent, isTutor and isStudent checks all compare the stored user type with
     * the matching AppConstants value, so at most one of them is true at a time.
     */
    override fun isGuest() = dataManager.getUserType() == AppConstants.UserType.GUEST.value

    fun showLoading(isLoading: Boolean) {
        publishAction(ViewAction.LoadingAction(isLoading))
    }

    override fun hasAccessToken() = CommonUtils.isNotNullOrEmpty(dataManager.getAccessToken())

    override fun isParent() = dataManager.getUserType() == AppConstants.UserType.PARENT.value

    /**
     * Called from performLogout with getOrgCode(). It leaves the org topic, the shared all-users
     * topic, and the generic and org-prefixed topics of every role and plan, whatever the current
     * user type. For orgCode "abc" that includes "abc", "abc_tutors", "abc_pro_tutors",
     * "abc_non_pro_tutors", "abc_students" and "abc_parents".
     */
    fun unsubscribeFromTopics(orgCode: String) {

        firebaseMessaging.unsubscribeFromTopic(orgCode)
        firebaseMessaging.unsubscribeFromTopic("classplus_all")

        // These mirror the white-label topics joined in subscribeToTopics. The role-specific wl
        // topics, and the tutors' plan topics, are left no matter which role or plan was joined.
        if (orgCode != "clp") {
            //whitelabel
            firebaseMessaging.unsubscribeFromTopic("wl_all")
            firebaseMessaging.unsubscribeFromTopic("wl_tutors")
            firebaseMessaging.unsubscribeFromTopic("wl_pro_tutors")
            firebaseMessaging.unsubscribeFromTopic("wl_non_pro_tutors")
            firebaseMessaging.unsubscribeFromTopic("wl_students")
            firebaseMessaging.unsubscribeFromTopic("wl_parents")
        }

        //generic categories
        firebaseMessaging.unsubscribeFromTopic("tutors")
        firebaseMessaging.unsubscribeFromTopic("pro_tutors")
        firebaseMessaging.unsubscribeFromTopic("non_pro_tutors")
        firebaseMessaging.unsubscribeFromTopic("students")
        firebaseMessaging.unsubscribeFromTopic("parents")

        //org specific categories
        firebaseMessaging.unsubscribeFromTopic("${orgCode}_tutors")
        firebaseMessaging.unsubscribeFromTopic("${orgCode}_pro_tutors")
        firebaseMessaging.unsubscribeFromTopic("${orgCode}_non_pro_tutors")
        firebaseMessaging.unsubscribeFromTopic("${orgCode}_students")
        firebaseMessaging.unsubscribeFromTopic("${orgCode}_parents")
    }

    /**
     * A null argument returns before any write, so the previously stored organization data stays
     * in place.
     */
    fun saveOrganizationDetails(details: OrganizationDetails?) {
        if (details == null) return
        dataManager.setContentStoreFeature(details.isContentStoreFeature)
        dataManager.setStoreEnabled(details.isStoreEnabled)
        dataManager.setGroupStudyEnabled(details.isGroupStudyEnabled)
        // The whole object is stored as JSON, and loadOrganizationDetails reads it back. The
        // single fields around it are kept separately for direct lookups.
        dataManager.setOrganizationDetailsJson(Gson().toJson(details))
        dataManager.setHelpVideos(details.helpVideos)
        dataManager.setYoutubeKey(details.youtubeKey)
        dataManager.setWatermarkActive(details.isWatermarkActive)
        dataManager.setWebSocketEnabled(details.isWebSocketEnabled)
        dataManager.setFacebookAppId(details.facebookAppId)
        dataManager.setTotalStudents(details.totalStudents)
        dataManager.setOrgCreatedDate(details.orgCreatedDate)
        dataManager.setTotalSignedUp(details.totalSignedUp)
        dataManager.setTotalStudyMaterial(details.totalStudyMaterial)
        dataManager.setAppUsageStartDate(details.appUsageStartDate)
        dataManager.setYoutubeHtml(details.youtubeHtml)
        dataManager.setUxCamEnabled(details.uxCamEnabled)
        dataManager.setRestrictScreenCast(details.restrictScreenCast)
    }

    /**
     * getRefreshTokenParams later reads the refresh token saved here. onAuthTokenFetched replaces
     * only the access token and the expiry, never the refresh token.
     */
    fun saveUserTokens(details: UserLoginDetails?) {
        if (details == null) return
        dataManager.setAccessToken(details.token)
        dataManager.setRefreshToken(details.refreshToken)
        dataManager.setTokenExpiryTime(details.tokenExpiryTime)
    }

    /**
     * Help videos and the YouTube key are overwritten only when organization details are present.
     * Otherwise the earlier values are kept.
     */
    fun saveGuestDetails(details: GuestLoginDetails?) {
        if (details == null) return
        dataManager.setGuestId(details.guestId)
        if (details.organizationDetails != null) {
            dataManager.setHelpVideos(details.organizationDetails.helpVideos)
            dataManager.setYoutubeKey(details.organizationDetails.youtubeKey)
        }
    }

    /**
     * The bundle and tag pass unchanged to onAuthTokenFetched so the original request can be
     * replayed. Any error from the refresh call goes to onAuthTokenError, which logs the user out
     * with a message and opens login.
     */
    fun retryWithRefreshToken(bundle: Bundle?, tag: String?) {
        publishAction(ViewAction.LoadingAction(true))
        compositeDisposable.add(dataManager.refreshAccessToken(getRefreshTokenParams())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ onAuthTokenFetched(bundle, tag, it) }, { onAuthTokenError(it) }))
    }

    /**
     * Marks the session as logged in and copies the user fields. The mobile number is stored with
     * a leading "+", so "12345" becomes "+12345", and getCurrentUser returns it in that form.
     */
    fun saveUserDetails(details: UserLoginDetails?) {
        if (details == null) return
        dataManager.setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
        dataManager.setUserId(details.user.id)
        dataManager.setUserName(details.user.name)
        dataManager.setUserEmail(details.user.email)
        dataManager.setUserMobile("+" + details.user.mobile)
        dataManager.setUserImageUrl(details.user.imageUrl)
        dataManager.setUserDob(details.user.dob)
        dataManager.setUserBio(details.user.bio)
        dataManager.setUserType(details.user.type)
        dataManager.setUserCreatedDate(details.userCreatedDate)

        // The settings flags, and the organization fields in this block as well, are written only
        // when userSettings is non-null. When it is null they all keep their old values.
        if (details.userSettings != null) {
            dataManager.setSmsEnabled(details.userSettings.sms)
            dataManager.setEmailsEnabled(details.userSettings.emails)
            dataManager.setNotificationsEnabled(details.userSettings.notifications)
            dataManager.setContentStoreFeature(details.organizationDetails.isContentStoreFeature)
            dataManager.setStoreEnabled(details.organizationDetails.isStoreEnabled)
            dataManager.setGroupStudyEnabled(details.organizationDetails.isGroupStudyEnabled)
            dataManager.setOrganizationDetailsJson(Gson().toJson(details.organizationDetails))
            dataManager.setYoutubeKey(details.organizationDetails.youtubeKey)
            dataManager.setWatermarkActive(details.organizationDetails.isWatermarkActive)
            dataManager.setFacebookAppId(details.organizationDetails.facebookAppId)
        }
    }

    /**
     * The children JSON is written before the selection logic runs because isStudentLinked reads
     * it back, so the check uses the new list. Selection rules: an empty list sets -1. A selected
     * id still in the list is kept. Otherwise the first child is chosen. For example, with
     * selection 7 and children [3, 9], the selection becomes 3.
     */
    fun saveParentDetails(details: ParentLoginDetails?) {
        if (details == null) return
        dataManager.setParentId(details.parentId)
        dataManager.setChildrenJson(Gson().toJson(details.children))

        if (details.children.isNotEmpty()) {
            // check if the student ID is still linked, only then set that ID
            // else select first student
            if (dataManager.getSelectedStudentId() == -1 || !isStudentLinked(dataManager.getSelectedStudentId())) {
                dataManager.setSelectedStudentId(details.children[0].studentId)
            } else {
                dataManager.setSelectedStudentId(dataManager.getSelectedStudentId())
            }
        } else {
            dataManager.setSelectedStudentId(-1)
        }
    }

    fun saveStudentDetails(details: StudentLoginDetails?) {
        if (details == null) return
        dataManager.setStudentId(details.studentId)
        dataManager.setParentsJson(Gson().toJson(details.parents))
    }

    /**
     * No loading action is posted here. Results go to onBlockedPackagesFetched, and errors are
     * only logged, so the UI gets no event on failure.
     */
    fun fetchBlockedPackages() {
        compositeDisposable.add(dataManager.getBlockedPackages(dataManager.getAuthHeader())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ onBlockedPackagesFetched(it) }, { onBlockedPackagesError(it) }))
    }

    /**
     * The upgrade model is serialized even when it is null, and Gson then stores the text "null".
     */
    fun saveTutorDetails(details: TutorLoginDetails?) {
        if (details != null) {
            dataManager.setTutorId(details.tutorId)
            dataManager.setPremiumExpiry(details.premiumExpiry)
            dataManager.setPremiumStatus(details.premiumStatus)
            dataManager.setPremiumType(details.premiumType)
            dataManager.setUpgradeToProModel(Gson().toJson(details.upgradeToProModel))
            if (details.organizationDetails != null) {
                dataManager.setHelpVideos(details.organizationDetails.helpVideos)
                dataManager.setYoutubeKey(details.organizationDetails.youtubeKey)
            }
        }
    }

    override fun isTutor() = dataManager.getUserType() == AppConstants.UserType.TUTOR.value

    /**
     * A null or empty token returns before any topic change. Otherwise the guest topics are left
     * first, then the org topic, the shared topic and the role topics are joined. Tutors are split
     * by isPremium into pro and non-pro. White-label topics are joined only when orgCode is not
     * "clp". For example, a student in org "abc" joins "abc", the shared topic, "wl_all",
     * "students", "abc_students" and "wl_students". Other user types join only the common topics.
     */
    fun subscribeToTopics(orgCode: String?, token: String?) {
        if (TextUtils.isEmpty(token)) return

        // unsubscribe from guest generic topic
        firebaseMessaging.unsubscribeFromTopic("${orgCode}_unregistered_user")
        firebaseMessaging.unsubscribeFromTopic("unregistered_user")

        firebaseMessaging.subscribeToTopic(orgCode)
        firebaseMessaging.subscribeToTopic("classplus_all")

        if (orgCode != "clp") {
            //whitelabel
            firebaseMessaging.subscribeToTopic("wl_all")
        }

        if (dataManager.getUserType() == AppConstants.UserType.TUTOR.value) {

            firebaseMessaging.subscribeToTopic("tutors")
            firebaseMessaging.subscribeToTopic("${orgCode}_tutors")

            if (isPremium()) {
                firebaseMessaging.subscribeToTopic("pro_tutors")
                firebaseMessaging.subscribeToTopic("${orgCode}_pro_tutors")
            } else {
                firebaseMessaging.subscribeToTopic("non_pro_tutors")
                firebaseMessaging.subscribeToTopic("${orgCode}_non_pro_tutors")
            }

            if (orgCode != "clp") {
                //whitelabel
                firebaseMessaging.subscribeToTopic("wl_tutors")

                if (isPremium()) {
                    firebaseMessaging.subscribeToTopic("wl_pro_tutors")
                } else {
                    firebaseMessaging.subscribeToTopic("wl_non_pro_tutors")
                }
            }
        } else if (dataManager.getUserType() == AppConstants.UserType.STUDENT.value) {
            firebaseMessaging.subscribeToTopic("students")
            firebaseMessaging.subscribeToTopic("${orgCode}_students")

            if (orgCode != "clp") {
                //whitelabel
                firebaseMessaging.subscribeToTopic("wl_students")
            }
        } else if (dataManager.getUserType() == AppConstants.UserType.PARENT.value) {

            firebaseMessaging.subscribeToTopic("parents")
            firebaseMessaging.subscribeToTopic("${orgCode}_parents")

            if (orgCode != "clp") {
                //whitelabel
                firebaseMessaging.subscribeToTopic("wl_parents")
            }
        }
        // The token is also handed to the push features of CleverTap, Freshchat and Intercom, so
        // all of them can reach this device.
        cleverTapSingleton.getInstance(application)?.pushFcmRegistrationId(token, true)

        // TextUtils.isEmpty has no Kotlin contract, so this explicit check is what lets token be
        // passed where a non-null String is required.
        if (token != null) {
            Freshchat.getInstance(application).setPushRegistrationToken(token)
            IntercomPushClient().sendTokenToIntercom(application, token)
        }

        // isSignup is true here, so the body also carries deviceType. Only onDeviceTokenUpdated
        // marks the token as sent, and errors are ignored, so after a failure the token stays
        // unsent.
        compositeDisposable.add(dataManager.updateDeviceToken(dataManager.getAuthHeader(), getDeviceTokenParams(token, true))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ onDeviceTokenUpdated(token, it) }, { onDeviceTokenError(it) }))
    }

    fun isFlagEnabled(name: String): Boolean = dataManager.isFlagEnabled(name)

    /**
     * A null orgCode does nothing. A stored token is first cleared and marked unsent and pending.
     * A new token is requested only when none is registered and the user is logged in. The rest
     * happens later, in the Firebase completion listener.
     */
    override fun updateFcmToken(orgCode: String?) {
        if (orgCode == null) return

        if (!dataManager.isDeviceTokenEmpty()) {
            dataManager.setDeviceToken(null)
            dataManager.setDeviceTokenSent(false)
            dataManager.setDeviceTokenPending(true)
        }

        if (!dataManager.isDeviceTokenRegistered() && dataManager.getLoginModeType() == AppConstants.LoginMode.MODE_LOGGED_IN.type) {
            // if the user is logged in, and the token not been registered yet
            dataManager.setDeviceToken(null)
            dataManager.setDeviceTokenSent(false)

            // The listener runs asynchronously. onTokenTaskComplete drops failed tasks and null
            // results, and otherwise subscribes with the new token.
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task -> onTokenTaskComplete(orgCode, task) }
        }
    }

    fun getActions(): LiveData<ViewAction> = actions

    override fun getHelpVideos(): ArrayList<HelpVideoData> = dataManager.getHelpVideos()

    fun getAppContext() = application

    fun getCompositeDisposable() = compositeDisposable

    /**
     * Builds the request body for updateDeviceToken. With ("t1", true) the result is
     * {"deviceType":"android","deviceToken":"t1"}. With ("t1", false) only deviceToken is set.
     */
    fun getDeviceTokenParams(deviceToken: String?, isSignup: Boolean): JsonObject {

        val `object` = JsonObject()
        if (isSignup) `object`.addProperty("deviceType", "android")
        `object`.addProperty("deviceToken", deviceToken)

        return `object`
    }

    override fun getOrganizationDetails(): OrganizationDetails? {
        return loadOrganizationDetails()
    }

    /**
     * The org code comes from a string resource, so it is fixed per build. performLogout uses it
     * to leave topics.
     */
    fun getOrgCode(): String = application.getString(R.string.classplus_org_code)

    /**
     * Returns null when nothing has been saved. Otherwise it deserializes a fresh object on each
     * call, so changing the returned object does not change what is stored.
     */
    override fun loadOrganizationDetails(): OrganizationDetails? {
        val json = dataManager.getOrganizationDetailsJson()
        return if (json.isNullOrEmpty()) null else Gson().fromJson(json, OrgDetailsTypeToken().type)
    }

    /**
     * The resource must hold a decimal integer, or toInt throws NumberFormatException.
     * getRefreshTokenParams depends on this.
     */
    fun getOrgId() = application.getString(R.string.classplus_org_id).toInt()

    /**
     * Decision table. A null error gives the api_default_error text. An HTTP 401 with
     * isRefreshTokenError refreshes and replays using bundle and tag. Any other HTTP status, 401
     * included, gives errorMessage when present, else some_error. A network failure gives
     * connection_error. Every other kind gives some_error.
     */
    override fun handleError(error: RetrofitException?, bundle: Bundle?, tag: String?) {
        if (error == null) {
            publishAction(ViewAction.ErrorAction(getStringSafe(R.string.api_default_error)))
            return
        }

        when (error.kind) {
            RetrofitException.Kind.HTTP -> when (error.statusCode) {
                HttpsURLConnection.HTTP_UNAUTHORIZED -> when {
                    error.isRefreshTokenError -> retryWithRefreshToken(bundle, tag)

                    else -> when {
                        error.errorMessage != null -> publishAction(ViewAction.ErrorAction(error.errorMessage))
                        else -> publishAction(ViewAction.ErrorAction(getStringSafe(R.string.some_error)))
                    }
                }

                else -> when {
                    error.errorMessage != null -> publishAction(ViewAction.ErrorAction(error.errorMessage))
                    else -> publishAction(ViewAction.ErrorAction(getStringSafe(R.string.some_error)))
                }
            }

            RetrofitException.Kind.NETWORK -> publishAction(ViewAction.ErrorAction(getStringSafe(R.string.connection_error)))

            else -> publishAction(ViewAction.ErrorAction(getStringSafe(R.string.some_error)))
        }
    }

    /**
     * Body of the refresh call, for example {"refreshToken":"r1","orgId":42}. The org id is read
     * from resources on each call.
     */
    fun getRefreshTokenParams(): JsonObject {

        val refreshToken = dataManager.getRefreshToken()
        val `object` = JsonObject()
        `object`.addProperty("refreshToken", refreshToken)
        `object`.addProperty("orgId", getOrgId())

        return `object`
    }

    fun getSchedulerProvider() = schedulerProvider

    /**
     * Any exception from the lookup, such as an unknown resource id, yields an empty string
     * instead of a crash. Every message built here goes through this method.
     */
    fun getStringSafe(resource: Int): String {
        return try {
            application.getString(resource)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Returns false for non-parents and when the stored children list is null or empty. As a side
     * effect, with no selection (-1) it selects the first child, so calling it can change
     * selectedStudentId.
     */
    override fun hasLinkedStudents(): Boolean {
        if (!isParent()) return false

        val json = dataManager.getChildrenJson()
        val students = Gson().fromJson<ArrayList<StudentBaseModel>>(json, ChildrenListTypeToken().type)
        return if (students == null || students.size <= 0) false else {
            if (dataManager.getSelectedStudentId() == -1) {
                dataManager.setSelectedStudentId(students[0].studentId)
            }
            true
        }
    }

    /**
     * Only starts a token refresh for a 401 refresh-token error. Unlike handleError, it publishes
     * nothing in any other case.
     */
    fun retryOnUnauthorized(error: RetrofitException?, bundle: Bundle?, tag: String?) {
        if (error == null) return
        if (error.kind == RetrofitException.Kind.HTTP
            && error.statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED
            && error.isRefreshTokenError) {
            retryWithRefreshToken(bundle, tag)
        }
    }

    /**
     * A 401 refresh-token error triggers a refresh and replay. Every other non-null error
     * publishes a NavigateAction with the same bundle and tag. A null error is ignored.
     */
    fun handleRetrofitError(error: RetrofitException?, bundle: Bundle?, tag: String?) {
        if (error == null) return

        if (error.kind == RetrofitException.Kind.HTTP) {
            if ((error.statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED)
                && error.isRefreshTokenError) {
                retryWithRefreshToken(bundle, tag)
            } else {
                publishAction(ViewAction.NavigateAction(bundle, tag))
            }
        } else {
            publishAction(ViewAction.NavigateAction(bundle, tag))
        }
    }

    /**
     * Builds a new snapshot from stored values on each call, so later changes to the store are not
     * reflected in an object already returned.
     */
    override fun getCurrentUser() = UserBaseModel().apply {
        id = dataManager.getUserId()
        name = dataManager.getUserName()
        email = dataManager.getUserEmail()
        mobile = dataManager.getUserMobile()
        type = dataManager.getUserType()
    }

    /**
     * Scans the stored children and returns true on the first studentId that matches. It reads the
     * JSON saved by saveParentDetails.
     */
    fun isStudentLinked(selectedStudentId: Int): Boolean {
        val json = dataManager.getChildrenJson()
        val students = Gson().fromJson<ArrayList<StudentBaseModel>>(json, StudentListTypeToken().type)

        students.forEach {
            if (it.studentId == selectedStudentId) return true
        }

        return false
    }

    override fun getPermissionEnums2(vararg permissions: String) = getPermissionEnums(*permissions)

    fun isSettingEnabled(name: String): Boolean = dataManager.isSettingEnabled(name)

    /**
     * True only when the plan type equals "premium" exactly. A null plan type makes ?.equals
     * return null, and null == true is false.
     */
    override fun isPremium() = dataManager.getPlanType()?.equals("premium") == true

    override fun isFaculty() = dataManager.getPlanType()?.equals("faculty") == true

    /**
     * Success saves the details and then posts OrgDetailsLoadedAction. Failure goes to handleError
     * with ORG_DETAILS_TAG, so a 401 refresh can call this method again.
     */
    override fun fetchOrganizationDetails() {
        publishAction(ViewAction.LoadingAction(true))
        compositeDisposable.add(dataManager.fetchOrganizationDetails(dataManager.getAuthHeader())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { onOrgDetailsFetched(it) },
                { onOrgDetailsError(it) }))
    }

    override fun getPermissionEnumsList2(vararg permissions: String): List<c_2> {
        return getPermissionEnumsList(*permissions)
    }

    /**
     * A caretakerTutorId of -1 is sent as null. The original -1 still reaches the callbacks, so
     * onFeeSettingsFetched stores -1 as the caretaker id. Any other value, for example 12, is sent
     * and stored as 12.
     */
    override fun fetchFeeSettings(caretakerTutorId: Int) {
        publishAction(ViewAction.LoadingAction(true))
        compositeDisposable.add(dataManager.fetchFeeSettings(dataManager.getAuthHeader(), if (caretakerTutorId == -1) null else caretakerTutorId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { onFeeSettingsFetched(caretakerTutorId, it) },
                { onFeeSettingsError(caretakerTutorId, it) }))
    }

    /**
     * Any failure of the refresh call ends the session: hide loading, then log out with a message
     * and open login.
     */
    private fun onAuthTokenError(it: Throwable?) {
        publishAction(ViewAction.LoadingAction(false))
        logoutUser(true)
    }

    /**
     * The fee-settings replay needs the bundle for the caretaker id. getInt returns 0 if the key
     * is missing. An unknown tag, or the fee tag with a null bundle, replays nothing.
     */
    fun retryPendingRequest(bundle: Bundle?, tag: String?) {
        when {
            bundle != null && tag == FEE_SETTINGS_TAG -> {
                fetchFeeSettings(bundle.getInt("CARETAKER_TUTOR_ID"))
            }

            tag == ORG_DETAILS_TAG -> fetchOrganizationDetails()
        }
    }

    /**
     * The new token is stored before the replay, so the replayed request builds its auth header
     * after the refresh.
     */
    fun onAuthTokenFetched(args: Bundle?, tag: String?, resp: AuthTokenModel) {
        dataManager.setAccessToken(resp.authToken.token)
        dataManager.setTokenExpiryTime(resp.authToken.tokenExpiryTime)
        retryPendingRequest(args, tag)
        publishAction(ViewAction.LoadingAction(false))
    }

    override fun isStudent(): Boolean {
        return dataManager.getUserType() == AppConstants.UserType.STUDENT.value
    }

    /**
     * Each list is published as its own action, and only when it is non-empty. A response with
     * only CMS entries posts a single CmsBlockedPackagesAction.
     */
    private fun onBlockedPackagesFetched(it: BlockedPackagesResponseModel) {
        if (it.data.blockedPackages.isNotEmpty()) {
            publishAction(ViewAction.BlockedPackagesAction(it.data.blockedPackages))
        }
        if (CommonUtils.isGreaterThan(it.data.cmsBlockedPackages.size, 0) && it.data.cmsBlockedPackages.isNotEmpty()) {
            publishAction(ViewAction.CmsBlockedPackagesAction(it.data.cmsBlockedPackages))
        }
    }

    /**
     * On the main thread the value is set synchronously. From any other thread it hops to
     * Dispatchers.Main through viewModelScope. That delivery is delayed, and it never happens if
     * the ViewModel is cleared first, because viewModelScope is cancelled in onCleared.
     */
    fun publishAction(action: ViewAction) {
        if (Looper.myLooper() == Looper.getMainLooper()) actions.setValue(action)
        else viewModelScope.launch(Dispatchers.Main) { actions.setValue(action) }
    }

    /**
     * Order matters here. The message is posted first. The chat SDK users are reset and the push
     * topics left. Then the session is marked logged out before the stored data is wiped.
     * ResetStateAction is posted before clearCache and NotifyLogoutAction after it. Login opens
     * last, only when openLogin is true.
     */
    fun performLogout(message: Boolean, openLogin: Boolean) {
        if (message) publishAction(ViewAction.MessageAction(getStringSafe(R.string.you_have_been_logged_out)))
        Freshchat.resetUser(application)
        Intercom.client().logout()
        unsubscribeFromTopics(getOrgCode())
        dataManager.setLoginMode(AppConstants.LoginMode.MODE_LOGGED_OUT)
        // The device token is read before the session and preferences are wiped and restored
        // afterwards, so it survives logout.
        val deviceToken = dataManager.getDeviceToken()
        dataManager.clearUserSession()
        dataManager.clearPreferences()
        dataManager.restoreDeviceToken(deviceToken)
        publishAction(ViewAction.ResetStateAction())
        dataManager.clearCache()
        publishAction(ViewAction.NotifyLogoutAction())
        f.u.a.p_2.f()
        if (openLogin) publishAction(ViewAction.OpenLoginAction())
        BackgroundCleanupThread().start()
    }

    fun showToast(message: String?) = publishAction(ViewAction.ToastAction(message))

    /**
     * Always opens login. Only the message is optional.
     */
    override fun logoutUser(showMessage: Boolean) {
        performLogout(showMessage, true)
    }

    override fun onRetry(bundle: Bundle?, tag: String?) {

    }

    /**
     * Both arguments default to null, so a bare call posts a MessageAction with no text and no
     * code.
     */
    fun publishMessage(message: String? = null, errorCode: Int? = null) {
        publishAction(ViewAction.MessageAction(message, errorCode))
    }

    /**
     * The as? cast turns any non-Retrofit throwable into null, and handleError then posts the
     * api_default_error text.
     */
    private fun onOrgDetailsError(it: Throwable?) {
        publishAction(ViewAction.LoadingAction(false))
        handleError(it as? RetrofitException, null, ORG_DETAILS_TAG)
    }

    /**
     * When orgDetailsData or its details are null, saveOrganizationDetails does nothing, but
     * OrgDetailsLoadedAction is still posted.
     */
    private fun onOrgDetailsFetched(orgResponse: OrgDetailsResponse) {
        publishAction(ViewAction.LoadingAction(false))
        saveOrganizationDetails(orgResponse.orgDetailsData?.organizationDetails)
        publishAction(ViewAction.OrgDetailsLoadedAction())
    }

    /**
     * Three actions are posted before handleError, which may add an ErrorAction or start a
     * refresh. The caretaker id goes into the bundle under the key that retryPendingRequest reads,
     * so a replay uses the same id.
     */
    private fun onFeeSettingsError(caretakerTutorId: Int, it: Throwable?) {
        publishAction(ViewAction.LoadingAction(false))
        publishAction(ViewAction.MessageAction(getStringSafe(R.string.error_fetching_tax_settings)))
        publishAction(ViewAction.FeeSettingsErrorAction())
        val bundle = Bundle().apply {
            putInt("CARETAKER_TUTOR_ID", caretakerTutorId)
        }
        handleError(it as? RetrofitException, bundle, FEE_SETTINGS_TAG)
    }

    /**
     * The tax and the caretaker id are stored before the actions are posted, so an observer of
     * FeeSettingsAction already finds them in dataManager.
     */
    private fun onFeeSettingsFetched(caretakerTutorId: Int, it: FeeSettingsModel) {
        dataManager.setTax(it.feeSettings.tax)
        dataManager.setCaretakerId(caretakerTutorId)
        publishAction(ViewAction.LoadingAction(false))
        publishAction(ViewAction.FeeSettingsAction(it))
    }

    /**
     * The token is recorded as stored and sent only after the server accepts it.
     */
    private fun onDeviceTokenUpdated(token: String?, it: BaseResponseModel) {
        dataManager.setDeviceToken(token)
        dataManager.setDeviceTokenSent(true)
    }

    private fun onDeviceTokenError(it: Throwable) {
    }

    private fun onBlockedPackagesError(it: Throwable) {
        Log.d("TAG", "fetchBlockedPackages: ${it.localizedMessage}")
    }

    /**
     * The message is null when the throwable is not a RetrofitException or carries no
     * errorMessage.
     */
    private fun onLeadError(throwable: Throwable) {
        publishAction(ViewAction.LoadingAction(false))
        val retrofitException = throwable as? RetrofitException
        publishAction(ViewAction.MessageAction(retrofitException?.errorMessage))
    }

    /**
     * The response may be null. LeadCreatedAction passes it on unchanged.
     */
    private fun onLeadCreated(it: CreateLeadResponse?) {
        publishAction(ViewAction.LoadingAction(false))
        publishAction(ViewAction.LeadCreatedAction(it))
    }

    /**
     * Failed tasks and null results are dropped silently. In those cases no topics are joined and
     * no token is sent.
     */
    private fun onTokenTaskComplete(orgCode: String, task: Task<InstanceIdResult>) {
        if (!task.isSuccessful) return
        val instanceResult = task.result
        if (instanceResult != null) {
            subscribeToTopics(orgCode, instanceResult.token)
        }
    }

    /**
     * The application is cast to the app's own Application subclass, and any other type throws
     * ClassCastException. Each call adds another subscription, so calling this twice posts every
     * event twice.
     */
    fun subscribeToSocketEvents() {
        // subscribe to socket events
        compositeDisposable.add(
            (application as ClassplusApplication).socketEvents()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleSocketEvent(it)
                }))
    }

    /**
     * Only GlobalSocketEvent is forwarded to the UI. Every other event type is dropped here.
     */
    private fun handleSocketEvent(it: BaseSocketEvent) {
        when (it) {
            is GlobalSocketEvent -> publishAction(ViewAction.SocketEventAction(it))
        }
    }

    /**
     * A null instalmentId sends an empty JSON object. An instalmentId of 5 sends
     * {"instalmentId":5}.
     */
    override fun createLead(instalmentId: Int?) {
        val jsonBuilder = JsonObject().apply {
            instalmentId?.let { addProperty("instalmentId", it) }
        }
        publishAction(ViewAction.LoadingAction(true))
        compositeDisposable.add(dataManager.createLead(dataManager.getAuthHeader(), jsonBuilder)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { onLeadCreated(it) },
                { onLeadError(it) })
        )
    }

    /**
     * The resource goes through getStringSafe, so an unknown id posts an empty message instead of
     * throwing.
     */
    fun showMessage(resId: Int) = publishAction(ViewAction.MessageAction(getStringSafe(resId)))
}
