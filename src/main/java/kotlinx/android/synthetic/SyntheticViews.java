package kotlinx.android.synthetic;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Looks up the views behind the hand-written kotlinx.android.synthetic properties (the build has no
 * Android Gradle plugin to generate them); like those, the result is null when there is no view.
 */
public final class SyntheticViews {

    private SyntheticViews() {
    }

    public static <T extends View> T find(Fragment fragment, int id) {
        // A fragment has no view before onCreateView or after onDestroyView, and then the lookup
        // gives null.
        View root = fragment.getView();
        return root == null ? null : root.findViewById(id);
    }

    public static <T extends View> T find(View root, int id) {
        // Searches root itself and all its descendants and gives the first view with that id.
        return root.findViewById(id);
    }
}
