/*
 * Gson fills this read-only model with a course's resale terms: minimum prices, shares and a
 * description. Every value stays the raw string the server sent, and no getter converts or checks
 * it.
 */
package co.classplus.app.data.model.videostore.overview;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A course's resale terms.
 */
public class ResalePricingModel {
    /**
     * Kept apart from resellerMinimumPrice, since the server sends both keys and the model does
     * not merge them.
     */
    @SerializedName("minPrice")
    @Expose
    private String minPrice;
    @SerializedName("priceShare")
    @Expose
    private String priceShare;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("resellerMinimumPrice")
    @Expose
    private String resellerMinimumPrice;
    @SerializedName("resellerShare")
    @Expose
    private String resellerShare;
    public String getMinPrice() { return minPrice; }
    public String getPriceShare() { return priceShare; }
    public String getDescription() { return description; }
    public String getResellerMinimumPrice() { return resellerMinimumPrice; }
    public String getResellerShare() { return resellerShare; }
}
