package co.classplus.app.data.model.videostore.overview;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer to a course's publish or unpublish, with the modal the app may show after it.
 */
public class CourseStatusModel {
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("publishUnpublishModel")
    @Expose
    private PublishUnpublishModel publishUnpublishModel;

    public String getMessage() { return message; }
    public PublishUnpublishModel getPublishUnpublishModel() { return publishUnpublishModel; }

    public static class PublishUnpublishModel {
        @SerializedName("isOpenModal")
        @Expose
        private Boolean isOpenModal;

        /**
         * Returns a Boolean that is null when the key is absent, so testing it directly in an if
         * throws NullPointerException.
         */
        public Boolean isOpenModal() { return isOpenModal; }
    }
}
