package app.ui.login.otp

import co.classplus.app.ui.common.loginV2.RegistrationData

/**
 * Builds the registration data of one OTP verification: the contact (mobile number or email, by the
 * login mode), the OTP and its session.
 */
class RegistrationDataProvider(
    private val mobileOrEmail: String,
    private val otp: String,
    private val sessionId: Long,
    private val viewModel: LoginOtpViewModel,
    private val existingLoginMode: Int
) : () -> RegistrationData {

    /**
     * Each call builds a new object.
     */
    override fun invoke(): RegistrationData = RegistrationData().apply {
        // Mode 0 puts the contact in mobile. Any other mode puts it in email, matching loginMode's
        // 1.
        if (existingLoginMode == 0) mobile = mobileOrEmail else email = mobileOrEmail
        // Qualified, because inside apply a plain otp would be the receiver's own field.
        otp = this@RegistrationDataProvider.otp
        sessionId = this@RegistrationDataProvider.sessionId
    }
}
