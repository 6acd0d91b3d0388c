/*
 * Holds helpers: a run of calendar days for the attendance strip, exception logging, clipboard
 * copy, opening a URL, and turning a clock-style duration into milliseconds. The duration folds
 * each part as total × 60, so "1:02:03" gives ((1×60+2)×60+3)×1000 = 3723000.
 */
package app.ui.datepicker

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.calendarview.VerticalDayModelSelected
import co.tarly.uthly.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object Logger {

    /**
     * The [days] days from [start] on, each marked when its date is in [datesWithClasses] and enabled
     * from [batchStartDate] on.
     */
    @JvmStatic
    fun getAttendanceDaysList(start: Calendar, days: Int, datesWithClasses: ArrayList<String>, batchStartDate: Date): ArrayList<VerticalDayModelSelected> {
        // The date format comes from a string resource, so datesWithClasses must use that same
        // format for contains() to match.
        val dateFormat = SimpleDateFormat(ClassplusApplication.context.getString(R.string.date_format), Locale.ENGLISH)
        val dayName = SimpleDateFormat("EEE", Locale.ENGLISH)
        val dayNumber = SimpleDateFormat("d", Locale.ENGLISH)
        // Cloned so that stepping one day at a time leaves the caller's Calendar as it was.
        val cal = start.clone() as Calendar
        val list = ArrayList<VerticalDayModelSelected>()
        repeat(days) {
            val date = dateFormat.format(cal.time)
            // A day is enabled unless it lies before batchStartDate. The check keeps start's time
            // of day, so the batch's first day is disabled when start's time is earlier than
            // batchStartDate's.
            list.add(VerticalDayModelSelected(date, dayName.format(cal.time), dayNumber.format(cal.time),
                datesWithClasses.contains(date), !cal.time.before(batchStartDate)))
            cal.add(Calendar.DAY_OF_MONTH, 1)
        }
        return list
    }

    @JvmStatic
    fun logException(e: Exception) {
        android.util.Log.e("Uthly", e.toString(), e)
    }

    @JvmStatic
    fun logError(e: Exception) {
        android.util.Log.e("Uthly", e.message, e)
    }

    @JvmStatic
    fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The text also serves as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }

    @JvmStatic
    fun openUrl(context: Context, url: String?) {
        if (url.isNullOrEmpty()) return
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the viewer.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** "hh:mm:ss", "mm:ss" or "ss" in milliseconds; throws on any other text. */
    @JvmStatic
    fun convertDurationToMillis(duration: String?): Long =
        duration!!.split(":").fold(0L) { total, part -> total * 60 + part.trim().toLong() } * 1000
}
