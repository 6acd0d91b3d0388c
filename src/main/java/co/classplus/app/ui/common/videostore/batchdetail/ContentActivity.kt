package co.classplus.app.ui.common.videostore.batchdetail

import androidx.appcompat.app.AppCompatActivity

/**
 * A course's content: its folders, videos, files and tests. Another screen of the larger program, not built here: declared so that the screens that start it
 * compile and run.
 */
class ContentActivity : AppCompatActivity()
