package app.ui.datepicker

/**
 * Formats times and share texts for the screens.
 */
class ChatTimeFormatter private constructor() {

    companion object {
        private val instance = ChatTimeFormatter()

        fun getInstance(): ChatTimeFormatter = instance
    }

    // batch free resources
    /** A length given as an ISO-8601 duration ("PT1H4M30S") as "01:04:30"; any other text as given. */
    fun formatTime(time: String): String {
        val match = Regex("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?").matchEntire(time) ?: return time
        return match.groupValues.drop(1).joinToString(":") { it.ifEmpty { "0" }.padStart(2, '0') }
    }
}
