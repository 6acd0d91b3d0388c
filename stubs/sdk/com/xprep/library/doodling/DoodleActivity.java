package com.xprep.library.doodling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xprep.library.doodling.models.SelectedFile;

import java.util.ArrayList;

/**
 * Stand-in for the doodle library's image editor (the library is not served here): returns at once the
 * images it was given ("image_paths"), unedited, as "edited_image_paths", asking for no more images.
 */
public class DoodleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<SelectedFile> images = getIntent().getParcelableArrayListExtra("image_paths");
        setResult(RESULT_OK, new Intent()
                .putParcelableArrayListExtra("edited_image_paths", images != null ? images : new ArrayList<>())
                .putExtra("IS_MORE_IMAGES_REQUEST", false));
        finish();
    }
}
