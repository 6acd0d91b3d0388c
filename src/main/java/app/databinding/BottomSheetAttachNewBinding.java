/*
 * Inflates layout bottom_sheet_attach_new and holds its five option views, each looked up once by
 * id in the constructor, so callers reach them as fields instead of calling findViewById.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import co.tarly.uthly.R;

/**
 * View binding of layout bottom_sheet_attach_new (written by hand: the build has no binding generator).
 */
public final class BottomSheetAttachNewBinding {

    private final View rootView;
    public final View llAudio;
    public final View llGallery;
    public final View llCamera;
    public final View llDismissOption;
    public final View llDismissSheet;

    private BottomSheetAttachNewBinding(View rootView) {
        this.rootView = rootView;
        llAudio = rootView.findViewById(R.id.ll_audio);
        llGallery = rootView.findViewById(R.id.ll_gallery);
        llCamera = rootView.findViewById(R.id.ll_camera);
        llDismissOption = rootView.findViewById(R.id.ll_dismiss_option);
        llDismissSheet = rootView.findViewById(R.id.ll_dismiss_sheet);
    }

    public View getRoot() {
        return rootView;
    }

    public static BottomSheetAttachNewBinding inflate(LayoutInflater inflater) {
        // Inflates with a null parent, so the root gets no layout params from a parent; the caller
        // must place getRoot() itself.
        return new BottomSheetAttachNewBinding(inflater.inflate(R.layout.bottom_sheet_attach_new, null, false));
    }
}
