/*
 * A mutable holder the sign-up flow fills step by step through setters: contact, OTP and session,
 * then what the server returned about the user and countries. Nothing is checked or derived here,
 * so any field may still be unset when it is read.
 */
package co.classplus.app.ui.common.loginV2;

import com.google.gson.JsonArray;

import co.classplus.app.data.model.login_signup_otp.UserLoginDetails;

/**
 * What a sign-up needs: the verified contact with its OTP session, and what the server knows of the user.
 */
public class RegistrationData {

    private UserLoginDetails.User user;
    /**
     * Raw JSON array kept unparsed; readers must interpret its shape themselves.
     */
    private JsonArray countryResponse;
    private String mobile;
    private String email;
    private String otp;
    /**
     * A primitive long, so it reads 0 until setSessionId is called.
     */
    private long sessionId;

    /**
     * Null until setUser stores the server's copy of the user.
     */
    public UserLoginDetails.User getUser() { return user; }
    public void setUser(UserLoginDetails.User user) { this.user = user; }
    public JsonArray getCountryResponse() { return countryResponse; }
    public void setCountryResponse(JsonArray countryResponse) { this.countryResponse = countryResponse; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getOtp() { return otp; }
    public void setOtp(String otp) { this.otp = otp; }
    public long getSessionId() { return sessionId; }
    public void setSessionId(long sessionId) { this.sessionId = sessionId; }
}
