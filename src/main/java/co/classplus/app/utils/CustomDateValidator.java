/*
 * Material's date picker asks isValid about a day, given as epoch millis, and this validator
 * accepts it only inside the range start to end. The two bounds travel through a Parcel, written
 * start then end in writeToParcel.
 */
package co.classplus.app.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.material.datepicker.CalendarConstraints;

/**
 * Allows only the days from start to end (UTC epoch millis, both included).
 */
public class CustomDateValidator implements CalendarConstraints.DateValidator {

    private final long start;
    private final long end;

    public CustomDateValidator(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean isValid(long date) {
        return date >= start && date <= end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(start);
        dest.writeLong(end);
    }

    public static final Parcelable.Creator<CustomDateValidator> CREATOR = new Parcelable.Creator<CustomDateValidator>() {
        @Override
        public CustomDateValidator createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readLong is start, matching the
            // write order.
            return new CustomDateValidator(source.readLong(), source.readLong());
        }

        @Override
        public CustomDateValidator[] newArray(int size) {
            return new CustomDateValidator[size];
        }
    };
}
