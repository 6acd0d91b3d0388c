package co.classplus.app.ui.tutor.batchdetails.resources.playvideo

import androidx.appcompat.app.AppCompatActivity

/**
 * Plays a YouTube video. Another screen of the larger program, not built here: declared so that the screens that start it
 * compile and run.
 */
class PlayVideoActivity : AppCompatActivity()
