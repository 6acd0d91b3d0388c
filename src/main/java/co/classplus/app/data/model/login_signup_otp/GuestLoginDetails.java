/*
 * A read-only holder for a guest sign-in: the guest's int id and the same OrganizationDetails type
 * that a full sign-in carries, which is null when absent.
 */
package co.classplus.app.data.model.login_signup_otp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GuestLoginDetails {

    @SerializedName("guestId")
    @Expose
    private int guestId;

    @SerializedName("organizationDetails")
    @Expose
    private OrganizationDetails organizationDetails;

    public int getGuestId() { return guestId; }

    public OrganizationDetails getOrganizationDetails() { return organizationDetails; }
}
