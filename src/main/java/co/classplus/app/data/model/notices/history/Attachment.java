/*
 * A Parcelable attachment whose id and url come from the server, while localPath and pathUri exist
 * only on the device; the Parcel constructor and writeToParcel carry all four fields between
 * Android components.
 */
package co.classplus.app.data.model.notices.history;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A file attached to a notice or a homework.
 */
public class Attachment implements Parcelable {

    /**
     * The id stays -1 until one is set; the public no-argument constructor lets Gson keep this
     * default when the answer has no id.
     */
    @SerializedName("id")
    @Expose
    private int id = -1;

    @SerializedName("url")
    @Expose
    private String url = "";

    /** Where the file is on this device while it is not uploaded yet, and the Uri it was picked by. */
    private transient String localPath;
    /**
     * Gson skips transient fields by default, so these two are never written to or read from JSON
     * and survive only through the Parcel.
     */
    private transient Uri pathUri;

    public Attachment() {
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getLocalPath() { return localPath; }

    public void setLocalPath(String localPath) { this.localPath = localPath; }

    public Uri getPathUri() { return pathUri; }

    public void setPathUri(Uri pathUri) { this.pathUri = pathUri; }

    /**
     * This must read in the order writeToParcel writes: the int, then url, then localPath, then
     * the Uri. Changing one side alone misaligns every later field.
     */
    protected Attachment(Parcel in) {
        id = in.readInt();
        url = in.readString();
        localPath = in.readString();
        pathUri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeString(localPath);
        dest.writeParcelable(pathUri, flags);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) { return new Attachment(in); }

        @Override
        public Attachment[] newArray(int size) { return new Attachment[size]; }
    };
}
