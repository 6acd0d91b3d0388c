/*
 * Gson reads the three permission values, and the class can also travel in a Parcel. Each value is
 * an Integer, so null means the server sent none, and parceling keeps that null.
 */
package co.classplus.app.data.model.batch.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * What a batch's co-owner may do (1 = allowed).
 */
public class BatchCoownerSettings implements Parcelable {

    @SerializedName("batchEditPermission")
    private Integer batchEditPermission;
    @SerializedName("studentManagementPermission")
    private Integer studentManagementPermission;
    @SerializedName("attendancePermission")
    private Integer attendancePermission;

    public BatchCoownerSettings() {
    }

    protected BatchCoownerSettings(Parcel in) {
        // Reads in the same order that writeToParcel writes; readValue gives back an Integer or
        // null.
        batchEditPermission = (Integer) in.readValue(Integer.class.getClassLoader());
        studentManagementPermission = (Integer) in.readValue(Integer.class.getClassLoader());
        attendancePermission = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public Integer getBatchEditPermission() {
        return batchEditPermission;
    }

    public Integer getStudentManagementPermission() {
        return studentManagementPermission;
    }

    public Integer getAttendancePermission() {
        return attendancePermission;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the parcel constructor; swapping two lines would swap those
        // permissions on the receiving side.
        dest.writeValue(batchEditPermission);
        dest.writeValue(studentManagementPermission);
        dest.writeValue(attendancePermission);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no flags are reported.
        return 0;
    }

    /**
     * Android uses this to rebuild the object from a parcel and to make arrays of it.
     */
    public static final Creator<BatchCoownerSettings> CREATOR = new Creator<BatchCoownerSettings>() {
        @Override
        public BatchCoownerSettings createFromParcel(Parcel in) {
            return new BatchCoownerSettings(in);
        }

        @Override
        public BatchCoownerSettings[] newArray(int size) {
            return new BatchCoownerSettings[size];
        }
    };
}
