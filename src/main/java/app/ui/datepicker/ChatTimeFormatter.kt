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

    // course overview
    /** Opens the share sheet with the course's name and link. */
    fun shareCourse(shareAllowed: Boolean, courseName: String?, shareUrl: String?, context: Context) {
        val text = listOfNotNull(courseName, shareUrl).joinToString("\n")
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(intent, courseName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
