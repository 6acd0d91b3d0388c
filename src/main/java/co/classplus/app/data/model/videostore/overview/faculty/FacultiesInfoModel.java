/*
 * Gson fills this read-only model with one faculty member of a course: numeric id, name, mobile
 * number and image URL, each returned by a plain getter.
 */
package co.classplus.app.data.model.videostore.overview.faculty;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A faculty (co-owner) of a course.
 */
public class FacultiesInfoModel {
    /**
     * A primitive, so a missing id reads as 0 rather than null.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;
    public int getId() { return id; }
    public String getName() { return name; }
    public String getMobile() { return mobile; }
    public String getImageUrl() { return imageUrl; }
}
