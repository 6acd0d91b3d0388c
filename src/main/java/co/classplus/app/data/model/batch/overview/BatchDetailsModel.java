/*
 * Groups Gson-mapped types for a live-class card in a batch's details, and the outer class itself
 * has no fields. LiveCard holds the texts, permission flags, up to three actions and two emblems.
 * Each action is a Cta of label plus DeeplinkModel, and each emblem is a text with an icon URL and
 * colours. Each field carries @Expose, so a Gson built to skip unexposed fields still reads them
 * all.
 */
package co.classplus.app.data.model.batch.overview;

import co.classplus.app.data.model.common.deeplink.DeeplinkModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A batch's details as the server sends them; holds the live-class card types.
 */
public class BatchDetailsModel {

    /**
     * Separate from BatchList.LiveCard, though it reads many of the same keys. Here canEdit,
     * canDelete and canStartnew are int and read 0 when absent, while showRechargeButton and
     * isLiveClassEligible are boxed and can be null; isAgora is boxed in both. This type adds cta1
     * and cta2 and has no liveSessionId or credits message.
     */
    public static class LiveCard {
        @SerializedName("text")
        @Expose
        private String text;
        @SerializedName("text2")
        @Expose
        private String text2;
        @SerializedName("imageUrl")
        @Expose
        private String imageUrl;
        @SerializedName("eligibilityText")
        @Expose
        private String eligibilityText;
        @SerializedName("canEdit")
        @Expose
        private int canEdit;
        @SerializedName("canDelete")
        @Expose
        private int canDelete;
        @SerializedName("canStartnew")
        @Expose
        private int canStartnew;
        @SerializedName("showRechargeButton")
        @Expose
        private Integer showRechargeButton;
        @SerializedName("isLiveClassEligible")
        @Expose
        private Integer isLiveClassEligible;
        @SerializedName("isAgora")
        @Expose
        private Integer isAgora;
        /**
         * cta, cta1 and cta2 are read independently, and each is null when its key is absent.
         */
        @SerializedName("cta")
        @Expose
        private Cta cta;
        @SerializedName("cta1")
        @Expose
        private Cta cta1;
        @SerializedName("cta2")
        @Expose
        private Cta cta2;
        @SerializedName("emblem")
        @Expose
        private Emblem emblem;
        @SerializedName("emblem2")
        @Expose
        private Emblem emblem2;
        public String getText() { return text; }
        public String getText2() { return text2; }
        public String getImageUrl() { return imageUrl; }
        public String getEligibilityText() { return eligibilityText; }
        public int getCanEdit() { return canEdit; }
        public int getCanDelete() { return canDelete; }
        public int getCanStartnew() { return canStartnew; }
        public Integer getShowRechargeButton() { return showRechargeButton; }
        public Integer getIsLiveClassEligible() { return isLiveClassEligible; }
        public Integer getIsAgora() { return isAgora; }
        public Cta getCta() { return cta; }
        public Cta getCta1() { return cta1; }
        public Cta getCta2() { return cta2; }
        public Emblem getEmblem() { return emblem; }
        public Emblem getEmblem2() { return emblem2; }
    }

    /**
     * Only a label and a deeplink, unlike CTAModel, which adds the existing-session flag and the
     * credits prompt.
     */
    public static class Cta {
        @SerializedName("text")
        @Expose
        private String text;
        @SerializedName("deeplink")
        @Expose
        private DeeplinkModel deeplink;
        public String getText() { return text; }
        public DeeplinkModel getDeeplink() { return deeplink; }
    }

    /**
     * Reads the same keys as BatchList.Emblem but is a separate class, so one cannot be passed
     * where the other is expected.
     */
    public static class Emblem {
        @SerializedName("text")
        @Expose
        private String text;
        @SerializedName("iconUrl")
        @Expose
        private String iconUrl;
        @SerializedName("color")
        @Expose
        private String color;
        @SerializedName("bgColor")
        @Expose
        private String bgColor;
        public String getText() { return text; }
        public String getIconUrl() { return iconUrl; }
        public String getColor() { return color; }
        public String getBgColor() { return bgColor; }
    }
}
