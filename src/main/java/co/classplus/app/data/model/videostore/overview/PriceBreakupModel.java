/*
 * Gson fills this read-only model from the server's price breakup of a resold course. All four
 * amounts are kept as the strings the server sent, with no parsing or formatting, so any
 * arithmetic needs a parse first.
 */
package co.classplus.app.data.model.videostore.overview;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * How a resold course's price splits between reseller and owner.
 */
public class PriceBreakupModel {
    @SerializedName("sellingPrice")
    @Expose
    private String sellingPrice;
    @SerializedName("yourShare")
    @Expose
    private String yourShare;
    @SerializedName("ownerShare")
    @Expose
    private String ownerShare;
    @SerializedName("handlingCharges")
    @Expose
    private String handlingCharges;
    /**
     * Any of these getters returns null when the reply leaves that key out.
     */
    public String getSellingPrice() { return sellingPrice; }
    public String getYourShare() { return yourShare; }
    public String getOwnerShare() { return ownerShare; }
    public String getHandlingCharges() { return handlingCharges; }
}
