/*
 * Holds the text, coupon code, link, colors, image and submit button that make up one coupon row,
 * as Gson reads them from JSON. No field has a setter, and any absent key leaves its field null.
 */
package co.classplus.app.data.model.videostore.overview;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The coupon row of a course's price box.
 */
public class CouponLabelModel {
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("redeemId")
    @Expose
    private String redeemId;
    /**
     * linkText, secondaryText and hyperLink each have a matching color field; the colors stay
     * strings as sent, and nothing here parses or checks them.
     */
    @SerializedName("linkText")
    @Expose
    private String linkText;
    @SerializedName("linkTextColor")
    @Expose
    private String linkTextColor;
    @SerializedName("secondaryText")
    @Expose
    private String secondaryText;
    @SerializedName("secondaryTextColor")
    @Expose
    private String secondaryTextColor;
    @SerializedName("hyperLink")
    @Expose
    private String hyperLink;
    @SerializedName("hyperLinkColor")
    @Expose
    private String hyperLinkColor;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * A nested object that is null when the JSON has no submitButton key, so a caller must
     * null-check it before calling getText or getValue.
     */
    @SerializedName("submitButton")
    @Expose
    private SubmitButton submitButton;
    public String getText() { return text; }
    public String getCode() { return code; }
    public String getRedeemId() { return redeemId; }
    public String getLinkText() { return linkText; }
    public String getLinkTextColor() { return linkTextColor; }
    public String getSecondaryText() { return secondaryText; }
    public String getSecondaryTextColor() { return secondaryTextColor; }
    public String getHyperLink() { return hyperLink; }
    public String getHyperLinkColor() { return hyperLinkColor; }
    public String getImage() { return image; }
    public SubmitButton getSubmitButton() { return submitButton; }

    public static class SubmitButton {
        @SerializedName("text")
        @Expose
        private String text;
        /**
         * A boxed Long, so it is null when absent, and unboxing it then throws
         * NullPointerException.
         */
        @SerializedName("value")
        @Expose
        private Long value;
        public String getText() { return text; }
        public Long getValue() { return value; }
    }
}
