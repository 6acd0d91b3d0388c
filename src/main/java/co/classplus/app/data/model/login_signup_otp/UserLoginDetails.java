/*
 * Models a sign-in answer and offers static parsers that work on a raw JsonObject. Each parser
 * first calls data(), which yields the "data" object or null, and then reads one member: the user,
 * the country list or the whole session. parseUserDetailsV2 reads user.type and lets Gson fill the
 * matching subclass, whose own fields sit beside the shared ones in the same data object.
 */
package co.classplus.app.data.model.login_signup_otp;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.ui.datepicker.AppConstants;

/**
 * A signed-in session: the tokens, the user and the organisation. The server's sign-in answers carry it
 * under "data"; the role's own details come with it (see the subclasses).
 */
public class UserLoginDetails {

    @SerializedName("token") @Expose private String token;
    @SerializedName("refreshToken") @Expose private String refreshToken;
    /**
     * The expiry is a long taken as sent; this class neither checks nor converts it.
     */
    @SerializedName("tokenExpiryTime") @Expose private long tokenExpiryTime;
    @SerializedName("user") @Expose private User user;
    @SerializedName("userCreatedDate") @Expose private String userCreatedDate;
    @SerializedName("userSettings") @Expose private UserSettings userSettings;
    @SerializedName("organizationDetails") @Expose private OrganizationDetails organizationDetails;

    public String getToken() { return token; }
    public String getRefreshToken() { return refreshToken; }
    public long getTokenExpiryTime() { return tokenExpiryTime; }
    public User getUser() { return user; }
    public String getUserCreatedDate() { return userCreatedDate; }
    public UserSettings getUserSettings() { return userSettings; }
    public OrganizationDetails getOrganizationDetails() { return organizationDetails; }

    /** The user that an OTP verification found, or null when the answer names none. */
    public static User parseUser(JsonObject response) {
        JsonObject data = data(response);
        // A user key that holds JSON null still passes has(), and Gson then returns null for it.
        return data != null && data.has("user") ? new Gson().fromJson(data.get("user"), User.class) : null;
    }

    /** The countries the server offers for sign-up, or null. */
    public static JsonArray parseCountryList(JsonObject response) {
        JsonObject data = data(response);
        // getAsJsonArray casts, so a countries member that is not an array throws
        // ClassCastException instead of returning null.
        return data != null && data.has("countries") ? data.getAsJsonArray("countries") : null;
    }

    /** The session of a signed-in answer, as the details of the user's role; null without a token. */
    public static UserLoginDetails parseUserDetailsV2(JsonObject response) {
        JsonObject data = data(response);
        // Both token and user are required; a data object with only a user gives null here,
        // although parseUser would still read that user.
        if (data == null || !data.has("token") || !data.has("user")) return null;
        // user must be an object with a numeric type; without type, get returns null and getAsInt
        // throws.
        int type = data.getAsJsonObject("user").get("type").getAsInt();
        // A type that matches none of the three roles keeps the base class, so only the shared
        // fields are filled.
        Class<? extends UserLoginDetails> role = UserLoginDetails.class;
        if (type == AppConstants.UserType.TUTOR.getValue()) role = TutorLoginDetails.class;
        else if (type == AppConstants.UserType.STUDENT.getValue()) role = StudentLoginDetails.class;
        else if (type == AppConstants.UserType.PARENT.getValue()) role = ParentLoginDetails.class;
        // Gson fills superclass fields as well, so the role object also carries the token, user
        // and organisation. For example, a type equal to STUDENT's value yields a
        // StudentLoginDetails whose studentId and parents come from this same data object.
        return new Gson().fromJson(data, role);
    }

    private static JsonObject data(JsonObject response) {
        // isJsonObject guards against data being JSON null, an array or a primitive, and each of
        // these yields null rather than an exception.
        return response != null && response.has("data") && response.get("data").isJsonObject() ? response.getAsJsonObject("data") : null;
    }

    public static class User {
        @SerializedName("id") @Expose private int id;
        @SerializedName("name") @Expose private String name;
        @SerializedName("email") @Expose private String email;
        @SerializedName("mobile") @Expose private String mobile;
        @SerializedName("imageUrl") @Expose private String imageUrl;
        @SerializedName("dob") @Expose private String dob;
        @SerializedName("bio") @Expose private String bio;
        /**
         * This is the same type that parseUserDetailsV2 reads from the raw JSON to pick the role
         * class.
         */
        @SerializedName("type") @Expose private int type;
        @SerializedName("exists") @Expose private int exists;
        @SerializedName("signedUp") @Expose private int signedUp;

        public int getId() { return id; }
        public String getName() { return name; }
        public String getEmail() { return email; }
        public String getMobile() { return mobile; }
        public String getImageUrl() { return imageUrl; }
        public String getDob() { return dob; }
        public String getBio() { return bio; }
        public int getType() { return type; }
        public int getExists() { return exists; }
        public int getSignedUp() { return signedUp; }
    }

    public static class UserSettings {
        @SerializedName("sms") @Expose private int sms;
        @SerializedName("emails") @Expose private int emails;
        @SerializedName("notifications") @Expose private int notifications;

        public int getSms() { return sms; }
        public int getEmails() { return emails; }
        public int getNotifications() { return notifications; }
    }
}
