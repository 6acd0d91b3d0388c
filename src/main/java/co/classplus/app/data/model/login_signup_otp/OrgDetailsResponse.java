/*
 * Wraps an answer whose data object holds organizationDetails; each step of
 * getOrgDetailsData().getOrganizationDetails() returns null when its key is missing, so callers
 * check both.
 */
package co.classplus.app.data.model.login_signup_otp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrgDetailsResponse {

    @SerializedName("data")
    @Expose
    private OrgDetailsData orgDetailsData;

    public OrgDetailsData getOrgDetailsData() { return orgDetailsData; }

    public static class OrgDetailsData {

        @SerializedName("organizationDetails")
        @Expose
        private OrganizationDetails organizationDetails;

        public OrganizationDetails getOrganizationDetails() { return organizationDetails; }
    }
}
