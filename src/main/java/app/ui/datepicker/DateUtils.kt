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

    // batch free resources
    /** [date] read in [pattern], or null when it does not match. */
    @JvmStatic
    fun parseDate(date: String, pattern: String): java.util.Date? = try {
        SimpleDateFormat(pattern, Locale.ENGLISH).parse(date)
    } catch (e: Exception) {
        null
    }

    /** A number of one digit with a leading zero: "9" gives "09". */
    @JvmStatic
    fun padZero(value: String): String = value.padStart(2, '0')
}
