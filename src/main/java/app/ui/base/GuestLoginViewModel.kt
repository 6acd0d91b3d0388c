/*
 * Verifies a guest's OTP and reports the outcome through a LiveData created per call, which starts
 * as loading and is set once. For a recognised user, tokens and then details are saved before
 * LoggedIn is posted. An unrecognised user, or a 404 from the server, yields RegistrationRequired
 * with the entered contact, OTP and session id.
 */
package app.ui.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.DataManager
import app.ui.login.otp.LoginState
import app.utils.rx.SchedulerProvider
import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import co.classplus.app.data.model.splash.OrgSettingsResponse
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.common.loginV2.RegistrationData
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Sign-in by OTP of a guest: the OTP is verified with the guest's token; a known user's session then
 * replaces the guest one, anyone else is asked to sign up (the registration carries the guest token).
 */
class GuestLoginViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable,
    private val base: BaseViewModel
) {

    fun loginWithOtp(mobileOrEmail: String, otp: String, existingLoginMode: Int, sessionId: Long, orgId: Int,
                     cachedOrgSettings: () -> OrgSettingsResponse?): LiveData<Resource<LoginState>> {
        val result = MutableLiveData<Resource<LoginState>>(Resource.loading())
        val registrationData = RegistrationData().apply {
            // Login mode 0 means a mobile number; any other value treats the input as an email,
            // here and in the request.
            if (existingLoginMode == 0) mobile = mobileOrEmail else email = mobileOrEmail
            this.otp = otp
            this.sessionId = sessionId
        }
        val request = JsonObject().apply {
            addProperty("otp", otp)
            addProperty("sessionId", sessionId)
            addProperty("orgId", orgId)
            if (existingLoginMode == 0) {
                // Mobile requests always carry the country extension 91 with the number.
                addProperty("countryExt", "91")
                addProperty("mobile", mobileOrEmail)
            } else {
                addProperty("email", mobileOrEmail)
            }
            addProperty("guestToken", dataManager.getGuestToken())
        }
        compositeDisposable.add(dataManager.verifyOtp(request)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                val details = UserLoginDetails.parseUserDetailsV2(response)
                // When parseUserDetailsV2 gives null, the user parsed from the response is
                // attached to the registration data instead.
                if (details != null) {
                    base.saveUserTokens(details)
                    base.saveUserDetails(details)
                    result.value = Resource.success(LoginState.LoggedIn(details.token))
                } else {
                    registrationData.user = UserLoginDetails.parseUser(response)
                    result.value = Resource.success(LoginState.RegistrationRequired(registrationData))
                }
            }, { e ->
                if ((e as? RetrofitException)?.getCode() == 404) {
                    result.value = Resource.success(LoginState.RegistrationRequired(registrationData))
                } else {
                    result.value = Resource.error(e)
                    // Other failures go to the base view model with no bundle or tag; an error
                    // that is not a RetrofitException arrives as null.
                    base.handleError(e as? RetrofitException, null, null)
                }
            }))
        return result
    }
}
