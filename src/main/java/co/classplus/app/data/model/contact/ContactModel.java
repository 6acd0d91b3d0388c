/*
 * Immutable name and mobile number pair that passes between screens as a Parcelable. writeToParcel
 * writes name, then mobile. CREATOR reads them back with two readString calls in one constructor
 * call, and Java evaluates arguments left to right, so the first string read goes to name.
 */
package co.classplus.app.data.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone contact: its name and one of its numbers, as picked from the device's contacts.
 */
public class ContactModel implements Parcelable {

    private final String name;
    private final String mobile;

    public ContactModel(String name, String mobile) {
        this.name = name;
        this.mobile = mobile;
    }

    public String getName() { return name; }

    public String getMobile() { return mobile; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(mobile);
    }

    public static final Creator<ContactModel> CREATOR = new Creator<ContactModel>() {
        @Override
        public ContactModel createFromParcel(Parcel in) { return new ContactModel(in.readString(), in.readString()); }

        @Override
        public ContactModel[] newArray(int size) { return new ContactModel[size]; }
    };
}
