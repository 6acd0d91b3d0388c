/*
 * Reads a response made of a data object, which holds an id and a state, and an errors list.
 */
package co.classplus.app.data.model.videostore.overview;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The result of redeeming or reversing a coupon.
 */
public class CourseCouponApplyModel {
    @SerializedName("data")
    @Expose
    private Data data;
    /**
     * Reuses CourseCouponsModel.Error, so this response and the coupon list response share one
     * error shape with a single message.
     */
    @SerializedName("errors")
    @Expose
    private ArrayList<CourseCouponsModel.Error> errors;
    public Data getData() { return data; }
    public ArrayList<CourseCouponsModel.Error> getErrors() { return errors; }

    public static class Data {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("state")
        @Expose
        private String state;
        public String getId() { return id; }
        public String getState() { return state; }
    }
}
