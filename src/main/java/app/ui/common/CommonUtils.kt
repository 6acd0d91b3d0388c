package app.ui.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import app.ui.datepicker.AppConstants

object CommonUtils {

    @JvmStatic
    fun isNotNullOrEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    @JvmStatic
    fun isGreaterThan(value: Int, than: Int): Boolean = value > than

    /** True for a flag that is set: Boolean true, or a number other than 0. */
    @JvmStatic
    fun isTrue(flag: Any?): Boolean = flag == true || (flag is Number && flag.toInt() != 0)

    /**
     * Null counts the same as false.
     */
    @JvmStatic
    fun isNullOrFalse(flag: Boolean?): Boolean = flag != true

    /**
     * Unlike isNotEmpty, text made only of whitespace is not valid here.
     */
    @JvmStatic
    fun isValidString(text: String?): Boolean = !text.isNullOrBlank()

    /**
     * Zero and negative ids are not valid.
     */
    @JvmStatic
    fun isValidId(id: Int): Boolean = id > 0
    @JvmStatic
    fun isOne(value: Int?): Boolean = value == 1

    @JvmStatic
    fun hasText(text: CharSequence?): Boolean = !text.isNullOrBlank()

    @JvmStatic
    fun toVisibility(visible: Boolean): Int = if (visible) android.view.View.VISIBLE else android.view.View.GONE

    /** True for a path of a file on this device (not blank, not a URL). */
    @JvmStatic
    fun isLocalPath(path: String?): Boolean = !path.isNullOrBlank() && !path.contains("://")

    @JvmStatic
    fun makeCall(context: Context, number: String?) {
        // A null or empty number does nothing. ACTION_DIAL only opens the dialler with the number
        // filled in and places no call.
        if (number.isNullOrEmpty()) return
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }

    /**
     * The nullable overload: null is not a valid id either.
     */
    @JvmStatic
    fun isValidId(id: Int?): Boolean = id != null && id > 0

    /** A course type of 1 is a paid course. */
    @JvmStatic
    fun isPaidCourse(courseType: Int): Boolean = courseType == AppConstants.YesNo.YES.value

    /**
     * Hidden views are GONE, so they take no space in the layout.
     */
    @JvmStatic
    fun getVisibility(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE

    @JvmStatic
    fun hasText(text: String?): Boolean = !text.isNullOrBlank()

    @JvmStatic
    fun isNotNull(value: Int?): Boolean = value != null
}
