package app.ui.datepicker

/**
 * Reads YouTube links.
 */
object VideoUtils {
    /**
     * The id is the 11 letters, digits, "_" or "-" right after one of these markers.
     */
    private val idPattern = Regex("(?:v=|youtu\\.be/|embed/|shorts/)([\\w-]{11})")

    /** The video id of a YouTube link, or null for any other link. */
    @JvmStatic
    fun extractVideoId(url: String?): String? = url?.let { idPattern.find(it)?.groupValues?.get(1) }
}
