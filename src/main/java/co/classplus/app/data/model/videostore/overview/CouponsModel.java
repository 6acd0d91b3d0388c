/*
 * Pairs a Coupon, read from the coupon key, with the CouponPriceDetail rows from priceDetails;
 * Gson fills both, and nothing here links one to the other.
 */
package co.classplus.app.data.model.videostore.overview;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A coupon offered for a course, with the price split it gives.
 */
public class CouponsModel {
    @SerializedName("coupon")
    @Expose
    private Coupon coupon;
    /**
     * Label and value rows as received; the list is null, not empty, when the key is absent.
     */
    @SerializedName("priceDetails")
    @Expose
    private ArrayList<CouponPriceDetail> priceDetails;
    public Coupon getCoupon() { return coupon; }
    public ArrayList<CouponPriceDetail> getPriceDetails() { return priceDetails; }

    /**
     * All four fields are strings with no setters; redeemId also appears on CouponLabelModel.
     */
    public static class Coupon {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("redeemId")
        @Expose
        private String redeemId;
        public String getId() { return id; }
        public String getCode() { return code; }
        public String getName() { return name; }
        public String getRedeemId() { return redeemId; }
    }
}
