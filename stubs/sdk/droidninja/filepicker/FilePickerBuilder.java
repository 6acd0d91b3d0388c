package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import droidninja.filepicker.models.sorting.SortingTypes;

/**
 * Stand-in for the droidninja file picker's builder (the library is not served here): collects the options
 * and starts FilePickerActivity for photos (result 233) or documents (result 234). d(Boolean) is an option
 * that the app names only by its shrunk name; it is kept and has no effect.
 */
public class FilePickerBuilder {

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SELECTED = "SELECTED";
    static final String EXTRA_PHOTOS = "PHOTOS";

    private int maxCount = Integer.MAX_VALUE;
    private ArrayList<Uri> selected = new ArrayList<>();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<Uri> selected) {
        this.selected = new ArrayList<>(selected);
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        // Ignored; the library themes its picker with it.
        return this;
    }

    public FilePickerBuilder d(boolean option) {
        return this;
    }

    public FilePickerBuilder sortDocumentsBy(SortingTypes type) {
        // Ignored; files always come in name order.
        return this;
    }

    public void pickPhoto(Activity activity) {
        start(activity, true, FilePickerConst.REQUEST_CODE_PHOTO);
    }

    public void pickFile(Activity activity) {
        start(activity, false, FilePickerConst.REQUEST_CODE_DOC);
    }

    private void start(Activity activity, boolean photos, int requestCode) {
        Intent intent = new Intent(activity, FilePickerActivity.class)
                .putExtra(EXTRA_MAX_COUNT, maxCount)
                .putExtra(EXTRA_PHOTOS, photos)
                .putParcelableArrayListExtra(EXTRA_SELECTED, selected);
        activity.startActivityForResult(intent, requestCode);
    }
}
