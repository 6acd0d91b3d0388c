package droidninja.filepicker;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the droidninja file picker's screen (the library is not served here): returns at once the
 * files already selected and then the files of the folder FilePickerConst.folder of the kind asked for
 * (images, or other documents), by name, up to the maximum count, as file Uris under SELECTED_PHOTOS or
 * SELECTED_DOCS.
 */
public class FilePickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean photos = getIntent().getBooleanExtra(FilePickerBuilder.EXTRA_PHOTOS, true);
        int max = getIntent().getIntExtra(FilePickerBuilder.EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        ArrayList<Uri> picked = new ArrayList<>();
        ArrayList<Uri> selected = getIntent().getParcelableArrayListExtra(FilePickerBuilder.EXTRA_SELECTED);
        if (selected != null) picked.addAll(selected);
        File[] files = FilePickerConst.folder(this).listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                Uri uri = Uri.fromFile(file);
                if (isImage(file.getName()) == photos && !picked.contains(uri)) picked.add(uri);
            }
        }
        while (picked.size() > Math.max(max, 0)) picked.remove(picked.size() - 1);
        setResult(RESULT_OK, getIntent().putParcelableArrayListExtra(
                photos ? FilePickerConst.KEY_SELECTED_MEDIA : FilePickerConst.KEY_SELECTED_DOCS, picked));
        finish();
    }

    private static boolean isImage(String name) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
        if (type == null) type = URLConnection.guessContentTypeFromName(name);
        return type != null && type.startsWith("image/");
    }
}
