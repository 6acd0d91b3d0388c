package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import co.tarly.uthly.R;

/**
 * View binding of layout bottom_sheet_dialog (written by hand: the build has no binding generator).
 */
public final class BottomSheetDialogBinding {

    private final View rootView;
    public final View btnCancel;

    private BottomSheetDialogBinding(View rootView) {
        this.rootView = rootView;
        // btnCancel is null if the layout lacks btn_cancel.
        btnCancel = rootView.findViewById(R.id.btn_cancel);
    }

    public View getRoot() {
        return rootView;
    }

    public static BottomSheetDialogBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are ignored until the view is placed in a
        // container.
        return new BottomSheetDialogBinding(inflater.inflate(R.layout.bottom_sheet_dialog, null, false));
    }
}
