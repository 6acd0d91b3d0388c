/*
 * Maps one timing entry from JSON through Gson and parcels it field by field. The parcel
 * constructor reads id, date, startTime, endTime, subject and day in the same order that
 * writeToParcel writes them. A new field must go in at the same position in both.
 */
package co.classplus.app.data.model.batch.overview;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One class of a batch: its date, start and end time and subject.
 */
public class Timing implements Parcelable {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("startTime")
    @Expose
    private String startTime;

    @SerializedName("endTime")
    @Expose
    private String endTime;

    @SerializedName("subject")
    @Expose
    private String subject;

    /** The weekday of a weekly timing (MONDAY ...), as a batch's overview lists them. */
    @SerializedName("day")
    @Expose
    private String day;

    /**
     * Must mirror writeToParcel exactly; reading in another order would put a string into the
     * wrong field or read the int from string data.
     */
    protected Timing(Parcel in) {
        id = in.readInt();
        date = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        subject = in.readString();
        day = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getSubject() {
        return subject;
    }

    public String getDay() {
        return day;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int comes first, then the five strings; Parcel's writeString and readString keep a
        // null string as null.
        dest.writeInt(id);
        dest.writeString(date);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(subject);
        dest.writeString(day);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Timing> CREATOR = new Creator<Timing>() {
        @Override
        public Timing createFromParcel(Parcel in) {
            // Delegates to the parcel constructor, which consumes exactly what writeToParcel
            // wrote.
            return new Timing(in);
        }

        @Override
        public Timing[] newArray(int size) {
            // Returns an array of nulls of the given size.
            return new Timing[size];
        }
    };
}
