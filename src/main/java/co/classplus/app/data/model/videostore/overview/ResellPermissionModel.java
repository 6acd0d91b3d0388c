/*
 * Holds one resale permission as key, name and status, filled by Gson from JSON. It can also
 * travel in an Intent or Bundle, either through Java serialization or through Parcelable, where
 * the parcel constructor and writeToParcel must stay in step.
 */
package co.classplus.app.data.model.videostore.overview;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One permission a course's owner shares with its resellers.
 */
public class ResellPermissionModel implements Serializable, android.os.Parcelable {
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

    /**
     * Needed once the parcel constructor is declared, so Gson and callers can still create an
     * empty instance.
     */
    public ResellPermissionModel() {}

    /**
     * Reads fields in the same order writeToParcel wrote them; adding or reordering a field means
     * changing both together.
     */
    protected ResellPermissionModel(android.os.Parcel in) {
        key = in.readString();
        name = in.readString();
        // readValue paired with writeValue lets a null status come back as null instead of failing
        // on unboxing.
        status = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeValue(status);
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a parcel.
     */
    public static final Creator<ResellPermissionModel> CREATOR = new Creator<ResellPermissionModel>() {
        @Override
        public ResellPermissionModel createFromParcel(android.os.Parcel in) { return new ResellPermissionModel(in); }

        @Override
        public ResellPermissionModel[] newArray(int size) { return new ResellPermissionModel[size]; }
    };
}
