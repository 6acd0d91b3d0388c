package com.xprep.library.doodling.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the doodle library's selected image (the library is not served here): its path and Uri,
 * read by the shrunk getters a() and b() that the app calls.
 */
public class SelectedFile implements Parcelable {

    private final String path;
    private final Uri uri;

    public SelectedFile(String path, Uri uri) {
        this.path = path;
        this.uri = uri;
    }

    public String a() {
        return path;
    }

    public Uri b() {
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeParcelable(uri, flags);
    }

    public static final Creator<SelectedFile> CREATOR = new Creator<SelectedFile>() {
        @Override
        public SelectedFile createFromParcel(Parcel in) {
            return new SelectedFile(in.readString(), in.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public SelectedFile[] newArray(int size) {
            return new SelectedFile[size];
        }
    };
}
