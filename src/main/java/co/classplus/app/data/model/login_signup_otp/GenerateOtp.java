/*
 * Reads the answer to an OTP request into data, whose sessionId is a long, so ids beyond the int
 * range still fit; data is null when the key is missing.
 */
package co.classplus.app.data.model.login_signup_otp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GenerateOtp {

    @SerializedName("data")
    @Expose
    private GenerateOtpResponse data;

    public GenerateOtpResponse getData() { return data; }

    /** The OTP session that the verification refers to. */
    public static class GenerateOtpResponse {

        @SerializedName("sessionId")
        @Expose
        private long sessionId;

        public long getSessionId() { return sessionId; }
    }
}
