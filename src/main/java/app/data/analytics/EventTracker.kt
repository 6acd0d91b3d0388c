package app.data.analytics

import android.util.Log

/**
 * Tracks the app's analytics events. There is no analytics service here: events are logged.
 */
object EventTracker {

    /**
     * Only the map is logged; context is unused.
     */
    @JvmStatic
    fun track(params: HashMap<String, Any>, context: android.content.Context) {
        android.util.Log.i("EventTracker", params.toString())
    }

    /**
     * source leads the line, as in "event: Share course {id=5}". With no properties the line ends
     * in {}.
     */
    @JvmStatic
    fun log(source: String, event: String, properties: Map<String, Any?> = emptyMap()) {
        Log.i("EventTracker", "$source: $event $properties")
    }
}
