package app.ui.datepicker

/**
 * The source a content item is opened from, as the content model keeps it.
 */
object SourceTypeUtils {
    /**
     * Locale-independent upper-casing, so "video" gives "VIDEO" whatever the device language.
     */
    @JvmStatic
    fun toSourceType(value: String): String = value.uppercase()
}
