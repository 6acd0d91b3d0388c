package app.data.helpers.prefs

import app.data.analytics.EventTracker
import javax.inject.Inject

/**
 * Tracks the screens' session events; there is no session analytics service here, so they are logged.
 */
class PreferenceHelper @Inject constructor() {
    /**
     * toString on the nullable eventName logs a null name as the text "null".
     */
    fun trackEvent(eventName: String?, properties: HashMap<String, Any>) = EventTracker.log("session", eventName.toString(), properties)
}
