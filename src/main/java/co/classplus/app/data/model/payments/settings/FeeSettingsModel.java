/*
 * Reads fee settings from data; tax is a float that reads 0 when the key is missing, and
 * getFeeSettings returns null when there is no data.
 */
package co.classplus.app.data.model.payments.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeeSettingsModel {

    @SerializedName("data")
    @Expose
    private FeeSettings feeSettings;

    public FeeSettings getFeeSettings() { return feeSettings; }

    public static class FeeSettings {

        @SerializedName("tax")
        @Expose
        private float tax;

        public float getTax() { return tax; }
    }
}
