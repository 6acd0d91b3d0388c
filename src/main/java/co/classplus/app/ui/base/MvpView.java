package co.classplus.app.ui.base;

import android.os.Bundle;

/**
 * What every presenter's view can be told.
 */
public interface MvpView {

    /**
     * A server call failed: shows the message; the bundle and tag go back to the presenter's retry hook
     * when the user retries.
     */
    void showApiError(String message, Bundle bundle, String tag);
}
