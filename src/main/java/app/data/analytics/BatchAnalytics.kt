package app.data.analytics

import android.content.Context
import android.util.Log

/**
 * The analytics events of a batch's screens. There is no analytics service here: events are logged.
 */
object BatchAnalytics {

    /**
     * The map prints through HashMap.toString, so the order of its keys is not fixed.
     */
    @JvmStatic
    fun trackEditBatch(context: Context, params: HashMap<String, Any>) = log("Edit batch", params)

    @JvmStatic
    fun trackAttendance(context: Context, params: HashMap<String, Any>) = log("Mark attendance", params)

    @JvmStatic
    fun trackAddFaculty(context: Context, params: HashMap<String, Any>) = log("Add faculty", params)

    @JvmStatic
    fun trackAddStudents(context: Context, params: HashMap<String, Any>) = log("Add students", params)

    /**
     * Every public method ends here, under tag BatchAnalytics. The context they take is unused.
     */
    private fun log(event: String, params: HashMap<String, Any>) {
        Log.i("BatchAnalytics", "$event $params")
    }
}
