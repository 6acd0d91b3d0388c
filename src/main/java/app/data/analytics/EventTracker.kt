package app.data.analytics

import android.content.Context
import android.util.Log

/**
 * Tracks the app's analytics events. There is no analytics service here: events are logged.
 */
object EventTracker {

    @JvmStatic
    fun track(params: HashMap<String, Any>, context: Context) {
        Log.i("EventTracker", params.toString())
    }
}
