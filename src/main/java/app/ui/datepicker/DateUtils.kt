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
        // Both formats use the same zone, so the time is rewritten without any shift.
        val ist = TimeZone.getTimeZone("Asia/Kolkata")
        val input = SimpleDateFormat(inputPattern, Locale.ENGLISH).apply { timeZone = ist }
        val output = SimpleDateFormat(outputPattern, Locale.ENGLISH).apply { timeZone = ist }
        return try {
            output.format(input.parse(date)!!)
        } catch (e: Exception) {
            date
        }
    }

    /** [text] with [insert] put in at [index]. */
    @JvmStatic
    fun insertAt(text: String, insert: String, index: Int): String = StringBuilder(text).insert(index, insert).toString()
    /**
     * The digits of [mobile] with the country calling code [countryCode] ("91") in front: a code or trunk "0"
     * that the number already starts with is not doubled. Without a code the digits come back as they are.
     */
    @JvmStatic
    fun formatMobileNumber(mobile: String?, countryCode: String?): String {
        val digits = mobile?.filter { it.isDigit() } ?: ""
        val code = countryCode?.filter { it.isDigit() } ?: ""
        if (code.isEmpty()) return digits
        // A leading code is stripped only when there are more than 10 digits. So "919876543210"
        // with "91" gives "919876543210", and "09876543210" loses its "0" and gives the same. A
        // 10-digit "9198765432" keeps its "91".
        val national = (if (digits.length > 10 && digits.startsWith(code)) digits.substring(code.length) else digits).trimStart('0')
        return code + national
    }
    /** [date] read in [pattern], or null when it does not match. */
    @JvmStatic
    fun parseDate(date: String, pattern: String): java.util.Date? = try {
        // The device's time zone is used. Text after a matching start is ignored, and with lenient
        // parsing an out-of-range day or month rolls over.
        SimpleDateFormat(pattern, Locale.ENGLISH).parse(date)
    } catch (e: Exception) {
        null
    }

    /** A number of one digit with a leading zero: "9" gives "09". */
    @JvmStatic
    fun padZero(value: String): String = value.padStart(2, '0')
    /** Reads [date] (GMT) in [inputPattern] and writes it in [outputPattern] in local time; "" for null or a date that does not match. */
    @JvmStatic
    fun formatDate(date: String?, inputPattern: String, outputPattern: String): String {
        if (date == null) return ""
        // Input is read as GMT. The output format has no zone set, so it writes device local time.
        val input = SimpleDateFormat(inputPattern, Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("GMT") }
        return try {
            SimpleDateFormat(outputPattern, Locale.ENGLISH).format(input.parse(date)!!)
        } catch (e: Exception) {
            ""
        }
    }
    /** The date in [pattern] (this device's time zone), or "" for none. */
    @JvmStatic
    fun formatDate(date: java.util.Date?, pattern: String): String =
        if (date == null) "" else SimpleDateFormat(pattern, Locale.ENGLISH).format(date)

    @JvmStatic
    fun isTextNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    /** [date] in [inputPattern] written in [outputPattern]; null when it does not match. */
    @JvmStatic
    fun convertDateFormat(date: String?, inputPattern: String, outputPattern: String): String? = try {
        // A null date throws at !! and so also comes back as null.
        SimpleDateFormat(outputPattern, Locale.ENGLISH).format(SimpleDateFormat(inputPattern, Locale.ENGLISH).parse(date!!)!!)
    } catch (e: Exception) {
        null
    }
}
