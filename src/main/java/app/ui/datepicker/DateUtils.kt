package app.ui.datepicker

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    /**
     * Reads [date] (Indian time) in [inputPattern] and writes it in [outputPattern]; a date that does not
     * match comes back as given.
     */
    @JvmStatic
    fun getDateTimeFromIstString(date: String, inputPattern: String, outputPattern: String): String {
        val ist = TimeZone.getTimeZone("Asia/Kolkata")
        val input = SimpleDateFormat(inputPattern, Locale.ENGLISH).apply { timeZone = ist }
        val output = SimpleDateFormat(outputPattern, Locale.ENGLISH).apply { timeZone = ist }
        return try {
            output.format(input.parse(date)!!)
        } catch (e: Exception) {
            date
        }
    }

    // homework (issue 15)
    /** The date in [pattern] (this device's time zone), or "" for none. */
    @JvmStatic
    fun formatDate(date: java.util.Date?, pattern: String): String =
        if (date == null) "" else SimpleDateFormat(pattern, Locale.ENGLISH).format(date)
}
