/*
 * Gson fills this model from the server's reply to liking or unliking a course: a top-level
 * message plus a nested data object with one status value. No setters exist, so values stay as
 * parsed.
 */
package co.classplus.app.data.model.videostore.overview;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The result of liking or unliking a course.
 */
public class LikeResponseModel {
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private Data data;
    public String getMessage() { return message; }
    public Data getData() { return data; }

    public static class Data {
        @SerializedName("status")
        @Expose
        private Integer status;
        /**
         * Boxed Integer, so this is null when the reply has no status rather than 0.
         */
        public Integer getStatus() { return status; }
    }
}
