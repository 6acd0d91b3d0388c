/*
 * Loads one batch through OverviewViewModel and hosts BatchOverviewFragment for it, answering the
 * fragment's listener calls. The view model's live data drives the screen: a success stores the
 * batch and adds the fragment once, and an error shows a message in its place. Actions that need
 * the batch wait until it is stored. The sections this screen does not offer show a toast.
 */
package co.classplus.app.ui.tutor.batchdetails

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.batch.overview.BatchOverviewFragment
import app.batch.overview.OverviewViewModel
import app.ui.base.ResourceStatus
import app.ui.batchtiming.BatchTimingActivity
import app.ui.datepicker.AppConstants.UserType
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.batch.list.BatchList
import co.classplus.app.data.model.days.Day
import co.classplus.app.data.model.notices.history.NoticeHistoryItem
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity
import co.tarly.uthly.R
import javax.inject.Inject

/**
 * A batch's details: fetches the batch named by the extra PARAM_BATCH_CODE (or PARAM_BATCH_ID) for the stored
 * session's role and shows its overview, for a tutor or for a student. Opens the class timings and adding
 * students; the batch's other screens (attendance, student list, editing) are not part of this app.
 */
class BatchDetailsActivity : AppCompatActivity(), BatchOverviewFragment.BatchOverviewListener {

    companion object {
        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
        const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
        /**
         * Matches the add-students result in onActivityResult.
         */
        private const val REQUEST_ADD_STUDENTS = 435

        fun createIntent(context: Context, batchCode: String): Intent =
            Intent(context, BatchDetailsActivity::class.java).putExtra(PARAM_BATCH_CODE, batchCode)
    }

    @Inject
    lateinit var vmFactory: ViewModelProvider.Factory

    private lateinit var viewModel: OverviewViewModel
    private lateinit var tvMessage: TextView
    private var batch: BatchList? = null
    private var archived = false
    private var sharingEnabled = false
    private var days: ArrayList<Day>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as ClassplusApplication).component.inject(this)
        setContentView(R.layout.activity_batch_details)
        tvMessage = findViewById(R.id.tv_batch_message)
        viewModel = ViewModelProvider(this, vmFactory)[OverviewViewModel::class.java]
        // Falls back to the numeric id as text, so with neither extra the fetch uses "-1".
        val batchCode = intent.getStringExtra(PARAM_BATCH_CODE) ?: intent.getIntExtra(PARAM_BATCH_ID, -1).toString()
        val student = viewModel.userType() == UserType.STUDENT
        // Loading and any other status change nothing, and a success without data is ignored.
        viewModel.batchDetailsLiveData.observe(this) { resource ->
            when (resource.status) {
                ResourceStatus.SUCCESS -> resource.data?.let { showBatch(it, student) }
                ResourceStatus.ERROR -> showError(resource.error as? RetrofitException)
                else -> {}
            }
        }
        // Fetched only on first creation; after a configuration change, the retained view model's
        // live data hands its last value to the new observer.
        if (savedInstanceState == null) {
            if (student) viewModel.refreshStudentBatch(batchCode) else viewModel.refreshTutorBatch(batchCode)
        }
    }

    private fun showBatch(batch: BatchList, student: Boolean) {
        this.batch = batch
        tvMessage.visibility = View.GONE
        // Later successes only update the stored batch; the fragment is added once and keeps its
        // own state.
        if (supportFragmentManager.findFragmentById(R.id.fl_batch_details) != null) return
        val fragment = if (student) BatchOverviewFragment.newStudentInstance(batch, batch.timings)
        else BatchOverviewFragment.newTutorInstance(batch, viewModel.coownerSettings)
        supportFragmentManager.beginTransaction().replace(R.id.fl_batch_details, fragment, BatchOverviewFragment.logTag).commit()
    }

    private fun showError(error: RetrofitException?) {
        tvMessage.visibility = View.VISIBLE
        // The server's message comes first. Otherwise a network failure shows the connection
        // error, and anything else, a null error included, shows the generic one.
        tvMessage.text = error?.errorMessage ?: getString(
            if (error?.kind == RetrofitException.Kind.NETWORK) R.string.connection_error else R.string.some_error)
    }

    private fun notAvailable() {
        Toast.makeText(this, R.string.screen_not_available, Toast.LENGTH_SHORT).show()
    }

    private fun overview() = supportFragmentManager.findFragmentById(R.id.fl_batch_details) as? BatchOverviewFragment

    override fun isArchived() = archived

    override fun setArchived(archived: Boolean) {
        this.archived = archived
    }

    /** The batch's actions are open once it is loaded; who may do which the overview checks. */
    override fun canEditBatch() = batch != null

    override fun setSharingEnabled(enabled: Boolean) {
        sharingEnabled = enabled
    }

    override fun setTimings(days: ArrayList<Day>?, refresh: Boolean) {
        this.days = days
    }

    override fun showBatchContent() {
        findViewById<View>(R.id.fl_batch_details).visibility = View.VISIBLE
    }

    override fun openTimings() {
        // Does nothing until the batch is loaded.
        batch?.let { startActivity(BatchTimingActivity.createIntent(this, it.batchId)) }
    }

    @Suppress("DEPRECATION")
    override fun openAddStudents() {
        val batch = batch ?: return
        // The batch's code and id go under this screen's own extra keys, and the result is matched
        // by REQUEST_ADD_STUDENTS.
        startActivityForResult(Intent(this, AddStudentFromContactsActivity::class.java)
            .putExtra(PARAM_BATCH_CODE, batch.batchCode).putExtra(PARAM_BATCH_ID, batch.batchId), REQUEST_ADD_STUDENTS)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful add reloads the overview fragment's batch, if the fragment is present.
        if (requestCode == REQUEST_ADD_STUDENTS && resultCode == Activity.RESULT_OK) overview()?.refreshBatch()
    }

    /**
     * This section and the ones below are not offered by this screen and only show a toast.
     */
    override fun openOverview() = notAvailable()

    override fun openAttendance() = notAvailable()

    override fun openStudentList() = notAvailable()

    override fun performBatchAction(requestCode: Int, refresh: Boolean) = notAvailable()

    override fun downloadNoticeItem(noticeItem: NoticeHistoryItem) = notAvailable()
}
