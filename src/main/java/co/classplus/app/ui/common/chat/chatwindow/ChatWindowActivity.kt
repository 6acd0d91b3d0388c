package co.classplus.app.ui.common.chat.chatwindow

import androidx.appcompat.app.AppCompatActivity

/**
 * The chat with one participant. Another screen of the larger program, not built here: declared so that the screens that start it
 * compile and run.
 */
class ChatWindowActivity : AppCompatActivity()
