package co.classplus.app.ui.tutor.batchdetails.settings.coownerdetails

import androidx.appcompat.app.AppCompatActivity

/**
 * A batch's co-owner (faculty) details, to add one (param_cowner_type 78) or edit one (79, with
 * param_cowner_details); started for result by the batch overview with param_batch_details. Its screen is not
 * part of this app.
 */
class CownerDetailsActivity : AppCompatActivity()
