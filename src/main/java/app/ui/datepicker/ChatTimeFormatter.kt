package app.ui.datepicker

import android.content.Context
import android.content.Intent

/**
 * Formats times and share texts for the screens.
 */
class ChatTimeFormatter private constructor() {

    companion object {
        private val instance = ChatTimeFormatter()

        fun getInstance(): ChatTimeFormatter = instance
    }

    /** A length given as an ISO-8601 duration ("PT1H4M30S") as "01:04:30"; any other text as given. */
    fun formatTime(time: String): String {
        // The whole text must match, so text with days or fractional seconds comes back unchanged.
        // "PT" alone gives "00:00:00".
        val match = Regex("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?").matchEntire(time) ?: return time
        // A missing part becomes "00", so "PT4M" gives "00:04:00". A part of three or more digits
        // keeps all of them.
        return match.groupValues.drop(1).joinToString(":") { it.ifEmpty { "0" }.padStart(2, '0') }
    }

    /** Offers the text to the apps that share text (WhatsApp among them). */
    fun shareMessage(message: String?, context: android.content.Context) {
        val send = android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain")
            .putExtra(android.content.Intent.EXTRA_TEXT, message)
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the chooser.
        context.startActivity(android.content.Intent.createChooser(send, null).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Opens the share sheet with the course's name and link. */
    fun shareCourse(shareAllowed: Boolean, courseName: String?, shareUrl: String?, context: Context) {
        // A missing name or link is left out. When both are present they go on separate lines.
        val text = listOfNotNull(courseName, shareUrl).joinToString("\n")
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // courseName also serves as the chooser's title.
        context.startActivity(Intent.createChooser(intent, courseName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
