package app.ui.datepicker

/**
 * Formats times and share texts for the screens.
 */
class ChatTimeFormatter private constructor() {

    companion object {
        private val instance = ChatTimeFormatter()

        fun getInstance(): ChatTimeFormatter = instance
    }

    /** Offers the text to the apps that share text (WhatsApp among them). */
    fun shareMessage(message: String?, context: android.content.Context) {
        val send = android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain")
            .putExtra(android.content.Intent.EXTRA_TEXT, message)
        context.startActivity(android.content.Intent.createChooser(send, null).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
