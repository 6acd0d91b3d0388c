package app.ui.datepicker

import android.content.Context
import app.data.analytics.EventTracker

object AppConstants {

    /** The role of the signed-in user, as the server numbers it. */
    enum class UserType(val value: Int) {
        STUDENT(1), PARENT(2), TUTOR(3), GUEST(4)
    }

    enum class LoginMode(val type: Int) {
        MODE_LOGGED_OUT(0), MODE_LOGGED_IN(1)
    }

    /**
     * These are the 0/1 numbers the server uses for yes/no fields. isPaidCourse compares against
     * YES.
     */
    enum class YesNo(val value: Int) {
        NO(0), YES(1)
    }

    /** Records an analytics event; there is no analytics service here, so it is logged. */
    @JvmStatic
    fun trackEvent(eventName: String) {
        android.util.Log.d("Analytics", eventName)
    }

    /** What a live class or a resource belongs to. */
    enum class EntityType(val value: Int) {
        BATCH(1)
    }

    /** Analytics has no service here: the event is logged. */
    @JvmStatic
    fun logEvent(context: android.content.Context?, event: String) {
        android.util.Log.i("Analytics", event)
    }

    /** Which of a batch's students a list asks for. */
    enum class BatchFilter(val value: String) {
        CURRENT("current")
    }

    /** Tracks a tutor's action (an analytics event; logged). */
    @JvmStatic
    fun trackAction(action: String) {
        android.util.Log.i("Analytics", action)
    }

    enum class ContentType(val value: Int) {
        VIDEO(1), FILE(2), TEST(3)
    }

    enum class CourseType(val value: Int) {
        SINGLE_COURSE(1), MULTIPLE_COURSE(2)
    }

    enum class VideoType(val type: String) {
        YOUTUBE("youtube"), EXO_HOSTED("exo_hosted")
    }

    /**
     * Tutor and student events go under separate categories.
     */
    @JvmStatic
    fun trackTutorEvent(context: Context?, event: String) = EventTracker.log("tutor", event)

    @JvmStatic
    fun trackStudentEvent(context: Context?, event: String) = EventTracker.log("student", event)
}
