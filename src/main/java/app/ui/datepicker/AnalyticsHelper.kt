package app.ui.datepicker

import android.content.Context
import app.data.analytics.EventTracker

/**
 * Analytics of content use; there is no analytics service here, so events are logged.
 */
object AnalyticsHelper {
    enum class SourceType(val value: String) {
        COURSE("course"), BATCH("batch")
    }

    /**
     * Logged under the "tutor" category. trackEvent uses "app".
     */
    @JvmStatic
    fun trackTutorEvent(context: Context?, event: String) = EventTracker.log("tutor", event)

    @JvmStatic
    fun trackEvent(context: Context?, event: String) = EventTracker.log("app", event)
}
