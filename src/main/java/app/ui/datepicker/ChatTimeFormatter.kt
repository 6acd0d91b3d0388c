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

    /** Offers the text to the apps that share text (WhatsApp among them). */
    fun shareMessage(message: String?, context: Context) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, message)
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
