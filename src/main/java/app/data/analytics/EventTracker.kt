package app.data.analytics

/**
 * Tracks the app's analytics events. There is no analytics service here: events are logged.
 */
object EventTracker {
}
