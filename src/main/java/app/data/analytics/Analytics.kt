/*
 * Turns the app's analytics calls into log lines. Each function passes its properties to
 * EventTracker.log with source "event" and a fixed event name, except trackEvent, which takes the
 * name from the ACTION property.
 */
package app.data.analytics

import android.content.Context

/**
 * The app's analytics events. There is no analytics service here: each event is logged.
 */
object Analytics {
    /**
     * The event name is properties["ACTION"].toString(). With no ACTION key, or a null value,
     * Kotlin's nullable toString yields the text "null", so the event is still logged.
     */
    @JvmStatic
    fun trackEvent(context: Context, properties: Map<String, Any?>) = EventTracker.log("event", properties["ACTION"].toString(), properties)

    @JvmStatic
    fun trackReceiptEvent(context: Context, properties: Map<String, Any?>) = EventTracker.log("event", "Receipt download", properties)

    @JvmStatic
    fun trackTalkToTutorEvent(context: Context, properties: Map<String, Any?>) = EventTracker.log("event", "Talk to tutor", properties)

    @JvmStatic
    fun trackShareEvent(context: Context, properties: Map<String, Any?>) = EventTracker.log("event", "Share course", properties)

    @JvmStatic
    fun trackPermissionsView(context: Context, properties: Map<String, Any?>) = EventTracker.log("event", "View permissions", properties)

    @JvmStatic
    fun trackCouponsView(context: Context, properties: Map<String, Any?>) = EventTracker.log("event", "View coupons", properties)

    @JvmStatic
    fun trackTncClick(context: Context, properties: Map<String, Any?>) = EventTracker.log("event", "T&C click", properties)
}
