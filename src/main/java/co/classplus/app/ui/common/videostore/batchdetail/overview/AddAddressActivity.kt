package co.classplus.app.ui.common.videostore.batchdetail.overview

import androidx.appcompat.app.AppCompatActivity

/**
 * Adds a delivery address. Another screen of the larger program, not built here: declared so that the screens that start it
 * compile and run.
 */
class AddAddressActivity : AppCompatActivity()
