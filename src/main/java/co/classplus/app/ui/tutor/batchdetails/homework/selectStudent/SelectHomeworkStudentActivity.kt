/*
 * Lets a teacher pick students from a paged, searchable list, with loading handed to the injected
 * presenter and ticking handed to StudentSelectionAdapter. The presenter answers through the
 * StudentSelectionView callbacks: populateStudents or populateSubmittedStudents fill the adapter,
 * and onBulkApproved closes the screen. homeworkId fixes the mode in onCreate, and load and
 * onDoneClicked branch on it through isSubmittedList(). The adapter's all-selected flag and its
 * two id sets are the shared state; they either go back to the caller or go into the approve
 * request.
 */
package co.classplus.app.ui.tutor.batchdetails.homework.selectStudent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.homework.studentselection.StudentSelectionAdapter
import app.homework.studentselection.StudentSelectionContract
import app.homework.studentselection.StudentSelectionView
import app.ui.datepicker.AppConstants
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.StudentBaseModel
import co.classplus.app.data.model.homework.AssignmentStudentModel
import co.tarly.uthly.R
import javax.inject.Inject

/**
 * Chooses students, page by page with a search. Started with a batch code (EXTRA_BATCH_CODE), it lists the
 * batch's students and returns the all-selected flag with the selected and unselected ids. Started with a
 * homework id (EXTRA_HOMEWORK_ID) instead, it lists the students who submitted that homework, with their
 * answers, and Approve approves the chosen ones, closing with RESULT_OK.
 */
class SelectHomeworkStudentActivity : AppCompatActivity(), StudentSelectionView, StudentSelectionAdapter.OnAllSelectedChangeListener {

    /**
     * Batch mode writes its result under the same three keys it reads at start, so a caller can
     * pass back what it received to reopen the screen with the same choice.
     */
    companion object {
        const val EXTRA_BATCH_CODE = "EXTRA_BATCH_CODE"
        const val EXTRA_IS_ALL_SELECTED = "EXTRA_IS_ALL_SELECTED"
        const val EXTRA_SELECTED_ITEMS = "EXTRA_SELECTED_ITEMS"
        const val EXTRA_UNSELECTED_ITEMS = "EXTRA_UNSELECTED_ITEMS"
        const val EXTRA_TOTAL_STUDENTS_COUNT = "EXTRA_TOTAL_STUDENTS_COUNT"
        const val EXTRA_HOMEWORK_ID = "EXTRA_HOMEWORK_ID"
        const val EXTRA_SEND_SMS = "EXTRA_SEND_SMS"

        fun createSubmittedIntent(context: Context, homeworkId: Int): Intent =
            Intent(context, SelectHomeworkStudentActivity::class.java).putExtra(EXTRA_HOMEWORK_ID, homeworkId)
    }

    @Inject
    lateinit var presenter: StudentSelectionContract<StudentSelectionView>

    private val adapter = StudentSelectionAdapter(ArrayList())
    private var batchCode: String? = null
    /**
     * -1 stands for no homework id, which means batch mode.
     */
    private var homeworkId = -1
    private lateinit var cbSelectAll: CheckBox
    private lateinit var etSearch: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as ClassplusApplication).component.inject(this)
        setContentView(R.layout.activity_select_homework_student)
        batchCode = intent.getStringExtra(EXTRA_BATCH_CODE)
        homeworkId = intent.getIntExtra(EXTRA_HOMEWORK_ID, -1)
        cbSelectAll = findViewById(R.id.cb_select_all)
        etSearch = findViewById(R.id.et_search)
        findViewById<TextView>(R.id.tv_title).setText(if (isSubmittedList()) R.string.submitted_students else R.string.select_students)
        findViewById<Button>(R.id.btn_done).apply {
            setText(if (isSubmittedList()) R.string.approve else R.string.done)
            setOnClickListener { onDoneClicked() }
        }

        // In submitted mode every row starts selected, whatever the extras say. In batch mode the
        // caller's flag is used, and it is true when absent.
        adapter.setAllSelected(isSubmittedList() || intent.getBooleanExtra(EXTRA_IS_ALL_SELECTED, true))
        // The ids from the caller go into the adapter's own sets before the first load. A missing
        // extra is skipped.
        intent.getIntegerArrayListExtra(EXTRA_SELECTED_ITEMS)?.let { adapter.getSelectedIds().addAll(it) }
        intent.getIntegerArrayListExtra(EXTRA_UNSELECTED_ITEMS)?.let { adapter.getDeselectedIds().addAll(it) }
        adapter.setListener(this)
        // isChecked is read after the click has already toggled it, so the adapter gets the new
        // state. onAllSelectedChanged sets the box in code, and that does not fire this listener.
        cbSelectAll.setOnClickListener { adapter.selectAll(cbSelectAll.isChecked) }

        val list = findViewById<RecyclerView>(R.id.rv_students)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A next page is requested only when the list can't scroll further down, the
                // presenter reports more students and no request is running. Scroll events that
                // arrive while a page is loading ask for nothing.
                if (!recyclerView.canScrollVertically(1) && presenter.hasMoreStudents() && !presenter.isLoading()) load(false)
            }
        })
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Each edit, including clearing the box, reloads from the first page; there is no
            // delay between keystrokes.
            override fun afterTextChanged(s: Editable?) = load(true)
        })

        presenter.onAttach(this)
        load(true)
    }

    private fun isSubmittedList() = homeworkId != -1

    private fun load(fromStart: Boolean) {
        // The text is read at call time, so a next-page load keeps the current filter.
        val search = etSearch.text.toString()
        if (isSubmittedList()) presenter.loadSubmittedStudents(homeworkId, fromStart, search)
        else presenter.loadStudents(batchCode ?: "", fromStart, search)
    }

    private fun onDoneClicked() {
        // The copies detach the lists that are sent on from the adapter's live sets.
        val selected = ArrayList(adapter.getSelectedIds())
        val unselected = ArrayList(adapter.getDeselectedIds())
        if (isSubmittedList()) {
            // The screen stays open here and closes in onBulkApproved once the presenter reports
            // success. The SMS flag comes from the starting intent and is NO when absent.
            presenter.bulkApprove(homeworkId, selected, unselected, adapter.isAllSelected(),
                intent.getIntExtra(EXTRA_SEND_SMS, AppConstants.YesNo.NO.value))
            return
        }
        setResult(RESULT_OK, Intent().putExtra(EXTRA_IS_ALL_SELECTED, adapter.isAllSelected())
            .putIntegerArrayListExtra(EXTRA_SELECTED_ITEMS, selected)
            .putIntegerArrayListExtra(EXTRA_UNSELECTED_ITEMS, unselected))
        finish()
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    override fun onAllSelectedChanged(allSelected: Boolean) {
        cbSelectAll.isChecked = allSelected
    }

    override fun populateStudents(isFromSearch: Boolean, students: ArrayList<StudentBaseModel>) {
        // A search replaces the rows, and any other load appends its page.
        if (isFromSearch) adapter.setStudents(students) else adapter.addStudents(students)
        adapter.updateSelectAllState()
    }

    override fun populateSubmittedStudents(isFromSearch: Boolean, data: AssignmentStudentModel.Data?) {
        // A null answer counts as an empty page, so a search that returns no data clears the list.
        val students = data?.students ?: ArrayList()
        if (isFromSearch) adapter.setStudents(students) else adapter.addStudents(students)
        adapter.updateSelectAllState()
    }

    override fun onBulkApproved() {
        setResult(RESULT_OK)
        finish()
    }

    override fun showProgress() {
        findViewById<View>(R.id.progress_bar).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.progress_bar).visibility = View.GONE
    }

    override fun showError(messageRes: Int) {
        Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show()
    }

    override fun showApiError(message: String?, bundle: Bundle?, tag: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
