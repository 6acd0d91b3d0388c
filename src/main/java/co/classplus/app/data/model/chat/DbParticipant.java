/*
 * Mutable chat participant that Gson fills from JSON and that can also be written by Java
 * serialization.
 */
package co.classplus.app.data.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A chat participant.
 */
public class DbParticipant implements Serializable {
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * An int, so 0 when the key is absent. The setters let code fill in or change a participant
     * built by hand, not only one read from JSON.
     */
    @SerializedName("userId")
    @Expose
    private int userId;
    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
}
