package co.classplus.app.ui.common.videostore.batchdetail.faculties

import androidx.appcompat.app.AppCompatActivity

/**
 * The faculties of a course, where faculties are added. Another screen of the larger program, not built here: declared so that the screens that start it
 * compile and run.
 */
class StoreFacultiesActivity : AppCompatActivity()
