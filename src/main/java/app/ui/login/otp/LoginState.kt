package app.ui.login.otp

import co.classplus.app.ui.common.loginV2.RegistrationData

/**
 * The outcome of an OTP verification, as onLoginResult handles it.
 */
sealed class LoginState {
    /** Signed in: the session is stored. */
    class LoggedIn(val token: String?) : LoginState()

    /** The contact has no account yet: the user is asked for the rest of the sign-up. */
    class RegistrationRequired(val registrationData: RegistrationData) : LoginState()
}
