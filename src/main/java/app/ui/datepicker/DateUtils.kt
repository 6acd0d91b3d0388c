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

    // course overview
    @JvmStatic
    fun isTextNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    /** [date] in [inputPattern] written in [outputPattern]; null when it does not match. */
    @JvmStatic
    fun convertDateFormat(date: String?, inputPattern: String, outputPattern: String): String? = try {
        SimpleDateFormat(outputPattern, Locale.ENGLISH).format(SimpleDateFormat(inputPattern, Locale.ENGLISH).parse(date!!)!!)
    } catch (e: Exception) {
        null
    }
}
