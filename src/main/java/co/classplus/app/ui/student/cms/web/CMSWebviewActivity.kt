package co.classplus.app.ui.student.cms.web

import androidx.appcompat.app.AppCompatActivity

/**
 * A web test. Another screen of the larger program, not built here: declared so that the screens that start it
 * compile and run.
 */
class CMSWebviewActivity : AppCompatActivity()
