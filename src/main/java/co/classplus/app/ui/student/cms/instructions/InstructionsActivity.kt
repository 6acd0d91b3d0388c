package co.classplus.app.ui.student.cms.instructions

import androidx.appcompat.app.AppCompatActivity

/**
 * The instructions before a test. Another screen of the larger program, not built here: declared so that the screens that start it
 * compile and run.
 */
class InstructionsActivity : AppCompatActivity()
