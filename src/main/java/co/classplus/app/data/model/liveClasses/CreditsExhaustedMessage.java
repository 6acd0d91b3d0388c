package co.classplus.app.data.model.liveClasses;

import com.google.gson.annotations.SerializedName;

import co.classplus.app.data.model.dynamiccards.CTAModel;

/**
 * The note on a live card that the live-class credits are used up, with its recharge link.
 */
public class CreditsExhaustedMessage {

    @SerializedName("text")
    private String text;
    @SerializedName("rechargeCta")
    private CTAModel rechargeCta;

    public String getText() { return text; }
    public CTAModel getRechargeCta() { return rechargeCta; }
}
