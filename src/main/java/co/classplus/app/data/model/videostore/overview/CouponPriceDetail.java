package co.classplus.app.data.model.videostore.overview;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of a price split: its label and amount.
 */
public class CouponPriceDetail {
    @SerializedName("label")
    @Expose
    private String label;
    /**
     * The amount is kept as the JSON's string, not a number, so no rounding or formatting happens
     * here.
     */
    @SerializedName("value")
    @Expose
    private String value;
    public String getLabel() { return label; }
    public String getValue() { return value; }
}
