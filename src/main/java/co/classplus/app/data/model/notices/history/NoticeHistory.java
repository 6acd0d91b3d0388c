/*
 * A read-only notice that Gson fills with its id, text, author, creation time as a raw string, and
 * attachments; NoticeHistoryItem wraps it to show it in a list.
 */
package co.classplus.app.data.model.notices.history;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A notice sent to a batch.
 */
public class NoticeHistory {

    @SerializedName("id")
    private int id;
    @SerializedName("description")
    private String description;
    @SerializedName("createdBy")
    private String createdBy;
    @SerializedName("createdAt")
    private String createdAt;
    /**
     * The list is null, not empty, when the notice arrives without the key.
     */
    @SerializedName("attachments")
    private ArrayList<Attachment> attachments;

    public int getId() { return id; }
    public String getDescription() { return description; }
    public String getCreatedBy() { return createdBy; }
    public String getCreatedAt() { return createdAt; }
    public ArrayList<Attachment> getAttachments() { return attachments; }
}
