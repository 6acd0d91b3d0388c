/*
 * Gson model of a card's action: a label, a deeplink and an existing-session flag, plus a Prompt
 * with title, message and button text. Its fields carry only @SerializedName and no @Expose, so a
 * Gson set to keep only exposed fields would skip them all.
 */
package co.classplus.app.data.model.dynamiccards;

import com.google.gson.annotations.SerializedName;

import co.classplus.app.data.model.common.deeplink.DeeplinkModel;

/**
 * The action of a card: its label and deeplink, and the prompt shown instead when live-class credits are used up.
 */
public class CTAModel {

    @SerializedName("text")
    private String text;
    @SerializedName("deeplink")
    private DeeplinkModel deeplink;
    /**
     * Boxed, so null when the key is absent; callers must check before unboxing.
     */
    @SerializedName("isExistingSession")
    private Integer isExistingSession;
    /**
     * Null when the server sends no prompt; the card then has only its normal label and deeplink.
     */
    @SerializedName("creditsExhaustedPrompt")
    private Prompt creditsExhaustedPrompt;

    public String getText() { return text; }
    public DeeplinkModel getDeeplink() { return deeplink; }
    public Integer getIsExistingSession() { return isExistingSession; }
    public Prompt getCreditsExhaustedPrompt() { return creditsExhaustedPrompt; }

    public static class Prompt {
        @SerializedName("title")
        private String title;
        @SerializedName("message")
        private String message;
        @SerializedName("buttonText")
        private String buttonText;

        public String getTitle() { return title; }
        public String getMessage() { return message; }
        public String getButtonText() { return buttonText; }
    }
}
