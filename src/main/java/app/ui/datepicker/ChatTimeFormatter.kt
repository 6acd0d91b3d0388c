package app.ui.datepicker

/**
 * Formats times and share texts for the screens.
 */
class ChatTimeFormatter private constructor() {

    companion object {
        private val instance = ChatTimeFormatter()

        fun getInstance(): ChatTimeFormatter = instance
    }
}
