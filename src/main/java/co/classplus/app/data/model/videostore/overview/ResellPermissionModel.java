package co.classplus.app.data.model.videostore.overview;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One permission a course's owner shares with its resellers.
 */
public class ResellPermissionModel implements Serializable {
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("status")
    @Expose
    private Integer status;
    public String getKey() { return key; }
    public String getName() { return name; }
    public Integer getStatus() { return status; }
}
