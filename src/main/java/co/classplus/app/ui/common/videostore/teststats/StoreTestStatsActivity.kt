package co.classplus.app.ui.common.videostore.teststats

import androidx.appcompat.app.AppCompatActivity

/**
 * The results of a course test. Another screen of the larger program, not built here: declared so that the screens that start it
 * compile and run.
 */
class StoreTestStatsActivity : AppCompatActivity()
