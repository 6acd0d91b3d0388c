/*
 * A user as Gson reads it from server JSON, with a setter for each field so code can change the
 * values afterwards; StudentBaseModel adds the student id.
 */
package co.classplus.app.data.model.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserBaseModel {

    /**
     * id and type are primitives, so absent values read as 0, while absent strings read as null.
     */
    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("mobile")
    @Expose
    private String mobile;

    @SerializedName("type")
    @Expose
    private int type;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getMobile() { return mobile; }

    public void setMobile(String mobile) { this.mobile = mobile; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    // the photo of a student's row
    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;

    /**
     * Null when the JSON has no imageUrl.
     */
    public String getImageUrl() { return imageUrl; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
}
