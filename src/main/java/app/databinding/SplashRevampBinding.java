/*
 * Inflates the splash layout and binds its image and two text views by id into public final
 * fields. inflate is the only entry point, and getRoot returns the tree to set as content.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.tarly.uthly.R;

/**
 * View binding of layout splash_revamp (written by hand: the build has no binding generator).
 */
public final class SplashRevampBinding {

    private final View rootView;
    public final ImageView imageSplashRevamp;
    public final TextView textViewDescription;
    public final TextView textViewSubDescription;

    private SplashRevampBinding(View rootView) {
        this.rootView = rootView;
        this.imageSplashRevamp = rootView.findViewById(R.id.image_splash_revamp);
        this.textViewDescription = rootView.findViewById(R.id.text_view_description);
        this.textViewSubDescription = rootView.findViewById(R.id.text_view_sub_description);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * The root is inflated unattached and added to parent only when attachToParent is true, which
     * then requires a non-null parent.
     */
    public static SplashRevampBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.splash_revamp, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new SplashRevampBinding(root);
    }
}
