package co.classplus.app.ui.common.pdfview

import androidx.appcompat.app.AppCompatActivity

/**
 * Shows a PDF document. Another screen of the larger program, not built here: declared so that the screens that start it
 * compile and run.
 */
class PdfViewerActivity : AppCompatActivity()
