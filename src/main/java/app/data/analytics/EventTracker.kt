package app.data.analytics

/**
 * Tracks the app's analytics events. There is no analytics service here: events are logged.
 */
object EventTracker {

    @JvmStatic
    fun track(params: HashMap<String, Any>, context: android.content.Context) {
        android.util.Log.i("EventTracker", params.toString())
    }
}
