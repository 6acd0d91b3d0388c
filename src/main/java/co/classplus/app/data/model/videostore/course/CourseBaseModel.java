/*
 * Holds one course summary read by Gson: id, name, imageUrl and price, each bound to the JSON key
 * of the same name.
 */
package co.classplus.app.data.model.videostore.course;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A course in a list.
 */
public class CourseBaseModel {
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;
    /**
     * A boxed Double, so price is null when the key is absent, while the int id falls back to 0.
     */
    @SerializedName("price")
    @Expose
    private Double price;
    public int getId() { return id; }
    public String getName() { return name; }
    public String getImageUrl() { return imageUrl; }
    public Double getPrice() { return price; }
}
