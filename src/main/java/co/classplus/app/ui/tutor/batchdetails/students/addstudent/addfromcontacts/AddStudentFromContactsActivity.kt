package co.classplus.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts

import androidx.appcompat.app.AppCompatActivity

/**
 * Adds phone contacts to a batch as students, or as faculty with PARAM_ADD_FACULTY (extras PARAM_BATCH_CODE,
 * PARAM_BATCH_ID); started for result by the batch overview.
 */
class AddStudentFromContactsActivity : AppCompatActivity()
