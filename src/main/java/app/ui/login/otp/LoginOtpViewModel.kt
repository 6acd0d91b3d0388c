/*
 * Drives OTP login by requesting an OTP by SMS or email (or a voice retry), verifying the entered
 * code, and then either finishing login or reporting that registration is needed. Two LiveData
 * streams carry results: otpLiveData for sending the OTP and loginResultLiveData for the
 * verification outcome, each moving from loading to success or error on the UI scheduler. Network
 * calls go through DataManager as Rx streams held in the injected CompositeDisposable, while
 * persistence, error display and role checks are forwarded to the injected BaseViewModel. A
 * verified user who exists but has not signed up may trigger a second call, registerUser, whose
 * result goes through the same login handling.
 */
package app.ui.login.otp

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.login_signup_otp.GenerateOtp
import co.classplus.app.data.model.login_signup_otp.ParentLoginDetails
import co.classplus.app.data.model.login_signup_otp.StudentLoginDetails
import co.classplus.app.data.model.login_signup_otp.TutorLoginDetails
import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import co.classplus.app.data.model.splash.OrgSettingsResponse
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.common.loginV2.RegistrationData
import co.tarly.uthly.R
import app.data.DataManager
import app.data.network.model.ApiResponse
import app.ui.common.CommonUtils
import app.ui.base.ApiErrorHandler
import app.ui.base.BaseViewModel
import app.ui.base.GuestLoginViewModel
import app.ui.base.Resource
import app.ui.datepicker.AppConstants
import app.utils.rx.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class LoginOtpViewModel @Inject constructor(
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider,
    private val base: BaseViewModel,
    private val application: Application,
    private val dataManager: DataManager,
    private val guestLoginViewModel: GuestLoginViewModel
) : ViewModel(), ApiErrorHandler {

    /**
     * Shared by requestOtp and requestVoiceOtp, so an observer of getOtpResponse cannot tell a
     * first send from a voice resend.
     */
    private val otpLiveData = MutableLiveData<Resource<GenerateOtp.GenerateOtpResponse>>()

    /**
     * Returned by every non-guest loginWithOtp call, so repeated logins reuse and overwrite one
     * stream.
     */
    private val loginResultLiveData = MutableLiveData<Resource<LoginState>>()

    /**
     * Added as "otpHash" to every OTP request only while non-null, and it stays set until
     * setOtpHash replaces it.
     */
    private var otpHash: String? = null

    fun setOtpHash(hash: String?) {
        otpHash = hash
    }

    fun getOtpResponse(): LiveData<Resource<GenerateOtp.GenerateOtpResponse>> = otpLiveData

    fun isLoggedIn(): Boolean = dataManager.getLoginModeType() == AppConstants.LoginMode.MODE_LOGGED_IN.type

    fun requestOtp(
        enteredMobileNumberOrEmail: String,
        countryExtension: String,
        orgId: Int,
        via: Int,
        retryVoice: Boolean
    ) {
        // retry is false here, so createOtpRequest omits the "retryVoice" key and the retryVoice
        // argument is not sent.
        val jsonObject = createOtpRequest(enteredMobileNumberOrEmail, countryExtension, orgId, via, false, retryVoice, otpHash)
        // Loading is set before subscribing, so observers see it before any success or error from
        // the handlers.
        otpLiveData.value = Resource.loading()
        compositeDisposable.add(dataManager.generateOtp(jsonObject)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(::handleOtpResponse, ::handleOtpError)
        )
    }

    fun requestVoiceOtp(
        enteredMobileNumberOrEmail: String,
        countryExtension: String,
        orgId: Int,
        via: Int,
        retryVoice: Boolean
    ) {
        // retry is true, so the retryVoice value is sent as "retryVoice", and the request goes to
        // retryOtp instead of generateOtp.
        val jsonObject = createOtpRequest(enteredMobileNumberOrEmail, countryExtension, orgId, via, true, retryVoice, otpHash)
        otpLiveData.value = Resource.loading()
        compositeDisposable.add(dataManager.retryOtp(jsonObject)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(::handleResendOtpResponse, ::handleResendOtpError)
        )
    }

    /**
     * The default arguments are read from base at call time, and each call returns a new LiveData
     * that is separate from this class's two streams.
     */
    fun fetchOrgSettings(
        countryCode: String,
        timeZone: String,
        orgId: Int = base.getOrgId(),
        orgCode: String = base.getOrgCode()
    ): LiveData<Resource<OrgSettingsResponse>> {

        val result = MutableLiveData<Resource<OrgSettingsResponse>>()
        result.value = Resource.loading(null)

        val source = dataManager.getOrgSettings(countryCode, timeZone, orgId, orgCode)

        @Suppress("ObjectLiteralToLambda")
        source.observeForever(object : Observer<ApiResponse<OrgSettingsResponse>> {
            override fun onChanged(response: ApiResponse<OrgSettingsResponse>?) {
                if (response == null) return
                source.removeObserver(this)
                if (response.isSuccessful) {
                    result.value = Resource.success(response.body)
                } else {
                    // A failed response gives an error with no data, and it does not go through
                    // handleError.
                    result.value = Resource.error(null)
                }
            }
        })
        return result
    }

    /**
     * Returns null when the stored JSON is empty. Otherwise it parses the string with a new Gson
     * instance on each call, so nothing is cached in memory.
     */
    fun getCachedOrgSettings(): OrgSettingsResponse? {
        val orgSettingsJsonStr = dataManager.getOrgSettingsJson()

        if (!CommonUtils.isNotEmpty(orgSettingsJsonStr)) return null

        return Gson().fromJson(orgSettingsJsonStr, OrgSettingsResponse::class.java)
    }

    fun loginWithOtp(
        enteredMobileNumberOrEmail: String,
        otp: String,
        existingLoginMode: Int,
        sessionId: Long,
        orgId: Int
    ): LiveData<Resource<LoginState>> {

        // When isGuest() is true, the whole verification is
        // delegated and loginResultLiveData is never set or returned by this call.
        if(isGuest())
            return guestLoginViewModel.loginWithOtp(enteredMobileNumberOrEmail, otp, existingLoginMode, sessionId, orgId, ::getCachedOrgSettings)

        // Only the non-guest path sets loading, because the guest branch returns before this line.
        loginResultLiveData.value = Resource.loading()

        val registrationDataProvider = RegistrationDataProvider(
            enteredMobileNumberOrEmail,
            otp,
            sessionId,
            this,
            existingLoginMode
        )
        // The RegistrationData is built only the first time a handler reads it through
        // getRegistrationData. After that, the same instance is shared for the rest of this login
        // attempt.
        val registrationData = lazy(registrationDataProvider)

        val jsonObject = createVerifyOtpRequest(enteredMobileNumberOrEmail, otp, existingLoginMode, sessionId, orgId)

        compositeDisposable.add(dataManager.verifyOtp(jsonObject)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ handleUserResponse(otp, sessionId, registrationData, it) },
                { handleUserError(registrationData, it) }
            )
        )
        return loginResultLiveData
    }

    /**
     * Builds the registerUser body. The contact fields are nested under "contact", and orgId comes
     * from base instead of a parameter. Gson writes null arguments such as name or email as JSON
     * null. "guestToken" is added only when one is stored.
     */
    fun createRegistrationRequest(
        type: Int,
        name: String?,
        countryExt: String?,
        mobile: String?,
        email: String?,
        otp: String?,
        sessionId: Long
    ): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("type", type)
        jsonObject.addProperty("name", name)

        val contact = JsonObject()
        contact.addProperty("countryExt", countryExt)
        contact.addProperty("mobile", mobile)
        contact.addProperty("email", email)
        jsonObject.add("contact", contact)

        jsonObject.addProperty("otp", otp)
        jsonObject.addProperty("sessionId", sessionId)
        jsonObject.addProperty("orgId", base.getOrgId())


        val guestToken = dataManager.getGuestToken()
        if (guestToken != null)
            jsonObject.addProperty("guestToken", guestToken)

        return jsonObject
    }

    fun createVerifyOtpRequest(
        enteredMobileNumberOrEmail: String?,
        otp: String?,
        existingLoginMode: Int,
        sessionId: Long,
        orgId: Int
    ): JsonObject {

        val jsonObject = JsonObject()
        jsonObject.addProperty("otp", otp)
        jsonObject.addProperty("sessionId", sessionId)
        jsonObject.addProperty("orgId", orgId)

        if(existingLoginMode == 0) {
            jsonObject.addProperty("countryExt", "91")
            jsonObject.addProperty("mobile", enteredMobileNumberOrEmail)
        } else {
            jsonObject.addProperty("email", enteredMobileNumberOrEmail)
        }
        return jsonObject
    }

    fun createOtpRequest(
        enteredMobileNumberOrEmail: String?,
        countryExtension: String?,
        orgId: Int,
        via: Int,
        retry: Boolean,
        retryVoice: Boolean,
        otpHash: String?
    ): JsonObject {
        val jsonObject = JsonObject()
        // A via of 0 means SMS to the mobile number, and 1 means email. Any other value adds no
        // contact fields, so the body holds only orgId plus the optional retryVoice and otpHash.
        when (via) {
            0 -> {
                jsonObject.addProperty("countryExt", countryExtension)
                jsonObject.addProperty("mobile", enteredMobileNumberOrEmail)
                jsonObject.addProperty("viaSms", 1)
            }
            1 -> {
                jsonObject.addProperty("email", enteredMobileNumberOrEmail)
                jsonObject.addProperty("viaEmail", 1)
            }
        }
        if (retry) jsonObject.addProperty("retryVoice", retryVoice)
        jsonObject.addProperty("orgId", orgId)
        otpHash?.let { jsonObject.addProperty("otpHash", otpHash) }
        return jsonObject
    }

    /**
     * Routes the verification result. A user who exists and has signed up goes to
     * handleLoginResponse. A user who exists but has not signed up is either registered directly
     * or sent to the registration form. A missing user, or one whose exists flag is not YES, gets
     * RegistrationRequired.
     */
    private fun handleUserResponse(otp: String, sessionId: Long, registrationData: Lazy<RegistrationData>, responseJson: JsonObject) {
        val user = UserLoginDetails.parseUser(responseJson)
        val countryList = UserLoginDetails.parseCountryList(responseJson)

        // Reading through getRegistrationData here forces the lazy value, so the parsed user and
        // country list are copied into the same instance that RegistrationRequired later carries.
        if (user != null) getRegistrationData(registrationData).user = user
        if (countryList != null) getRegistrationData(registrationData).countryResponse = countryList

        if (user != null && user.exists == AppConstants.YesNo.YES.value) {

            if (CommonUtils.isTrue(user.signedUp)) {
                /*user signed up*/
                handleLoginResponse(responseJson)
            } else {
                /*
                * Depending on the org's email setting and the user's email,
                * either show the form screen with prefilled details
                * or register directly using the contact info
                * */
                if(!CommonUtils.isNullOrFalse(getCachedOrgSettings()?.data?.isEmailRequired) && !CommonUtils.isNotEmpty(user.email))
                    loginResultLiveData.value = Resource.success(LoginState.RegistrationRequired(getRegistrationData(
                        registrationData
                    )))
                else
                    sendRegistrationOtp(user.type, user.name, "91", user.mobile, user.email, otp, sessionId)
            }
        } else {
            /*New user*/
            loginResultLiveData.value = Resource.success(LoginState.RegistrationRequired(getRegistrationData(registrationData)))
        }
    }

    private fun handleUserError(registrationData: Lazy<RegistrationData>, throwable: Throwable) {
        val e = throwable as? RetrofitException
        // A 404 is treated as an unknown user and reported as a successful RegistrationRequired
        // state rather than as an error.
        if (e?.getCode() == 404) {
            loginResultLiveData.value =
                Resource.success(LoginState.RegistrationRequired(getRegistrationData(registrationData)))
        } else {
            loginResultLiveData.value = Resource.error(null)
            // A throwable that is not a RetrofitException reaches handleError as null.
            handleError(e, null, null)
        }
    }

    /**
     * This method does not set loading itself. It relies on loginWithOtp having already set
     * loading on loginResultLiveData.
     */
    fun sendRegistrationOtp(type: Int, name: String?, countryExt: String?, mobile: String?, email: String?, otp: String?, sessionId: Long) {
        val jsonObject = createRegistrationRequest(type, name, countryExt, mobile, email, otp, sessionId)
        compositeDisposable.add(dataManager.registerUser(jsonObject)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ handleLoginResponse(it) },
                { handleLoginError(it) }
            )
        )
    }

    fun storeUserData(details: UserLoginDetails?) {
        base.saveUserTokens(details)
    }

    private fun handleOtpResponse(generateOtp: GenerateOtp) {
        otpLiveData.value = Resource.success<GenerateOtp.GenerateOtpResponse>(generateOtp.data)
    }

    private fun handleOtpError(throwable: Throwable) {
        otpLiveData.value = Resource.error(null)
        handleError(throwable as? RetrofitException, null, null)
    }

    private fun handleResendOtpResponse(generateOtp: GenerateOtp) {
        otpLiveData.value =
            Resource.success<GenerateOtp.GenerateOtpResponse>(generateOtp.data)
    }

    private fun handleResendOtpError(throwable: Throwable) {
        otpLiveData.value = Resource.error(null)
        handleError(throwable as? RetrofitException, null, null)
    }

    private fun handleLoginError(throwable: Throwable) {
        val e = throwable as? RetrofitException
        loginResultLiveData.value = Resource.error(null)
        // Only a 400 with an error body is shown as the invalid OTP message. Every other failure,
        // including a non-Retrofit throwable, goes to base.handleError.
        if (e != null && e.getCode() == 400 && e.hasErrorBody())
            base.publishAction(BaseViewModel.Companion.ViewAction.MessageAction(ClassplusApplication.context.getString(R.string.invalid_otp_try_again)))
        else
            handleError(e, null, null)
    }

    /**
     * Saves the generic details and tokens before the role-specific details, then publishes
     * LoggedIn with the token.
     */
    private fun handleLoginResponse(response: JsonObject) {
        val userDetails = UserLoginDetails.parseUserDetailsV2(response)
        // On a null parse loginResultLiveData is set to an error and a toast is shown.
        if (userDetails == null) {
            loginResultLiveData.value = Resource.error(null)
            base.showToast(ClassplusApplication.context.getString(R.string.error_logging_in))
            return
        }
        storeLoginDetails(userDetails)
        storeUserData(userDetails)

        // Each cast requires parseUserDetailsV2 to return the subclass that matches user.type. A
        // type that matches none of the three values skips the role-specific save but still
        // reaches LoggedIn.
        if (userDetails.user.type.equals(AppConstants.UserType.TUTOR.value)) {
            saveTutorDetails(userDetails as TutorLoginDetails)
        } else if (userDetails.user.type.equals(AppConstants.UserType.STUDENT.value)) {
            saveStudentDetails(userDetails as StudentLoginDetails)
        } else if (userDetails.user.type.equals(AppConstants.UserType.PARENT.value)) {
            saveParentDetails(userDetails as ParentLoginDetails)
        }

        loginResultLiveData.value = Resource.success(LoginState.LoggedIn(userDetails.token))
    }

    fun storeLoginDetails(userDetails: UserLoginDetails?) {
        base.saveUserDetails(userDetails)
    }

    fun saveParentDetails(userDetails: ParentLoginDetails?) {
        base.saveParentDetails(userDetails)
    }

    fun saveStudentDetails(userDetails: StudentLoginDetails?) {
        base.saveStudentDetails(userDetails)
    }

    fun saveTutorDetails(userDetails: TutorLoginDetails?) {
        base.saveTutorDetails(userDetails)
    }

    /**
     * This and the other ApiErrorHandler overrides below simply forward to base, so role checks
     * and error display follow BaseViewModel.
     */
    override fun isParent(): Boolean {
        return base.isParent()
    }

    override fun handleError(error: RetrofitException?, bundle: Bundle?, tag: String?) {
        base.handleError(error, bundle, tag)
    }

    override fun isGuest(): Boolean {
        return base.isGuest()
    }

    override fun isStudent(): Boolean {
        return base.isStudent()
    }

    fun getBase(): BaseViewModel = base

    /**
     * The first read runs the RegistrationDataProvider, and later reads return the same instance.
     */
    fun getRegistrationData(registrationData: Lazy<RegistrationData>): RegistrationData {
        return registrationData.value
    }

    fun getDataManager(): DataManager {
        return dataManager
    }
}
