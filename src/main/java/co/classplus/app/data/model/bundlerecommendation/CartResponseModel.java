/*
 * Gson model of the answer to creating a course order; getData().getOrderId() gives the order id,
 * and each step yields null when its key is absent.
 */
package co.classplus.app.data.model.bundlerecommendation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The order created for a course's purchase.
 */
public class CartResponseModel {
    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        @SerializedName("orderId")
        @Expose
        private String orderId;

        public String getOrderId() { return orderId; }
    }
}
