/*
 * Reads data.isEmailRequired as a boxed Boolean, so a missing value stays null rather than false;
 * unboxing that null into a boolean throws a NullPointerException.
 */
package co.classplus.app.data.model.splash;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The organisation's sign-in settings.
 */
public class OrgSettingsResponse {

    @SerializedName("data")
    @Expose
    private OrgSettings data;

    public OrgSettings getData() { return data; }

    public static class OrgSettings {

        @SerializedName("isEmailRequired")
        @Expose
        private Boolean isEmailRequired;

        public Boolean getIsEmailRequired() { return isEmailRequired; }
    }
}
