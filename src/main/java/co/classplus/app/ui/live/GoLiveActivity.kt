package co.classplus.app.ui.live

import androidx.appcompat.app.AppCompatActivity

/**
 * A live class the tutor runs. Another screen of the larger program, not built here: declared so that the screens that start it
 * compile and run.
 */
class GoLiveActivity : AppCompatActivity()
