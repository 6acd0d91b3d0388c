/*
 * Reads a response whose data holds a CouponLabelModel, a list of CouponsModel entries and an
 * inVisibleCouponCount, next to an errors list of message objects.
 */
package co.classplus.app.data.model.videostore.overview;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A course's price box and coupons.
 */
public class CourseCouponsModel {
    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("errors")
    @Expose
    private ArrayList<Error> errors;
    public Data getData() { return data; }
    public ArrayList<Error> getErrors() { return errors; }

    public static class Data {
        @SerializedName("label")
        @Expose
        private CouponLabelModel label;
        @SerializedName("coupons")
        @Expose
        private ArrayList<CouponsModel> couponsList;
        /**
         * A count of its own, not the size of couponsList; being boxed, it is null when absent.
         */
        @SerializedName("inVisibleCouponCount")
        @Expose
        private Integer inVisibleCouponCount;
        public CouponLabelModel getLabel() { return label; }
        public ArrayList<CouponsModel> getCouponsList() { return couponsList; }
        public Integer getInVisibleCouponCount() { return inVisibleCouponCount; }
    }

    /**
     * Also used by CourseCouponApplyModel; as a static nested class it needs no outer instance.
     */
    public static class Error {
        @SerializedName("message")
        @Expose
        private String message;
        public String getMessage() { return message; }
    }
}
