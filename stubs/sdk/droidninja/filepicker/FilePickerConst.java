package droidninja.filepicker;

/**
 * Stand-in for the droidninja file picker's constants (the library is not served here): its request codes
 * and result keys, and the folder whose files the stand-in picker offers.
 */
public final class FilePickerConst {

    public static final int REQUEST_CODE_PHOTO = 233;
    public static final int REQUEST_CODE_DOC = 234;
    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";
    public static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";

    /** The folder the picker offers: -Dfilepicker.dir, else "picker" in the app's files. */
    public static java.io.File folder(android.content.Context context) {
        String dir = System.getProperty("filepicker.dir");
        return dir != null ? new java.io.File(dir) : new java.io.File(context.getFilesDir(), "picker");
    }

    private FilePickerConst() {
    }
}
