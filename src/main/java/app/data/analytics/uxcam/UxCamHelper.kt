package app.data.analytics.uxcam

import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Session-recording events (UXCam). There is no UXCam service here: events are logged.
 */
@Singleton
class UxCamHelper @Inject constructor() {

    /**
     * This only writes to logcat under tag UxCam.
     */
    fun logEvent(eventName: String, params: HashMap<String, Any>) {
        Log.i("UxCam", "$eventName $params")
    }
}
