/*
 * The session of a tutor, which parseUserDetailsV2 builds when user.type is TUTOR; it adds tutorId
 * and the premium fields beside the shared ones.
 */
package co.classplus.app.data.model.login_signup_otp;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TutorLoginDetails extends UserLoginDetails {

    @SerializedName("tutorId") @Expose private int tutorId;
    /**
     * The expiry is kept as the server's string; no date parsing happens here.
     */
    @SerializedName("premiumExpiry") @Expose private String premiumExpiry;
    @SerializedName("premiumStatus") @Expose private int premiumStatus;
    @SerializedName("premiumType") @Expose private String premiumType;
    /**
     * This is kept as an untyped JsonObject, so callers read its members by name themselves.
     */
    @SerializedName("upgradeToProModel") @Expose private JsonObject upgradeToProModel;

    public int getTutorId() { return tutorId; }
    public String getPremiumExpiry() { return premiumExpiry; }
    public int getPremiumStatus() { return premiumStatus; }
    public String getPremiumType() { return premiumType; }
    public JsonObject getUpgradeToProModel() { return upgradeToProModel; }
}
