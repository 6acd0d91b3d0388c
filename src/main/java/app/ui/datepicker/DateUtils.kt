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

    /** Reads [date] (GMT) in [inputPattern] and writes it in [outputPattern] in local time; "" for null or a date that does not match. */
    @JvmStatic
    fun formatDate(date: String?, inputPattern: String, outputPattern: String): String {
        if (date == null) return ""
        val input = SimpleDateFormat(inputPattern, Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("GMT") }
        return try {
            SimpleDateFormat(outputPattern, Locale.ENGLISH).format(input.parse(date)!!)
        } catch (e: Exception) {
            ""
        }
    }
}
