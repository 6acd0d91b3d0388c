/*
 * Gson maps the server's reply into public fields with no getters. The nested data tells the
 * screen either to open a survey by its hash or to follow a deeplink, chosen by the type field.
 */
package co.classplus.app.data.model.videostore.overview;

import co.classplus.app.data.model.common.deeplink.DeeplinkModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The survey or deeplink a screen may show: type 0 a survey, above 0 a deeplink.
 */
public class SurveyHashModel {
    @SerializedName("data")
    @Expose
    public Data data;

    public static class Data {
        /**
         * A primitive, so a reply with no type leaves it at 0, the survey case.
         */
        @SerializedName("type")
        @Expose
        public int type;
        @SerializedName("deeplinkHash")
        @Expose
        public String deeplinkHash;
        /**
         * Parsed as a full DeeplinkModel, while deeplinkHash keeps only the hash string.
         */
        @SerializedName("deeplink")
        @Expose
        public DeeplinkModel deeplink;
        @SerializedName("surveyHash")
        @Expose
        public String surveyHash;
    }
}
