/*
 * Creates or reuses the homework form fragment and forwards file-picker results to it. On submit
 * it runs one reactive chain: upload the local files, write each upload back into the form, then
 * save the homework. The chain is kept in a CompositeDisposable that is cleared in onDestroy.
 * Whether the homework extra is present is what switches both the form and the save to editing.
 */
package co.classplus.app.ui.tutor.batchdetails.homework

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.ui.homework.create.HomeworkCreateUpdateFragment
import app.ui.homework.create.HomeworkCreateUpdateViewModel
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.homework.AssignmentDetail
import co.classplus.app.data.network.retrofit.RetrofitException
import co.tarly.uthly.R
import droidninja.filepicker.FilePickerConst
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Hosts the homework form of a batch (the batch's id, code and student count as extras; to edit, the
 * homework too). When the form is done, uploads the files that have no url yet, sends the homework to the
 * server (created, or updated when editing) and closes with RESULT_OK.
 */
class HomeworkCreateUpdateActivity : AppCompatActivity(), HomeworkCreateUpdateFragment.OnFragmentInteractionListener {

    companion object {
        const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
        const val PARAM_TOTAL_STUDENTS = "PARAM_TOTAL_STUDENTS"
        const val PARAM_HOMEWORK = "PARAM_HOMEWORK"

        fun createIntent(context: Context, batchId: Int, batchCode: String, totalStudents: Int, homework: AssignmentDetail?): Intent =
            Intent(context, HomeworkCreateUpdateActivity::class.java).putExtra(PARAM_BATCH_ID, batchId)
                .putExtra(PARAM_BATCH_CODE, batchCode).putExtra(PARAM_TOTAL_STUDENTS, totalStudents).putExtra(PARAM_HOMEWORK, homework)
    }

    @Inject
    lateinit var vmFactory: ViewModelProvider.Factory

    private lateinit var viewModel: HomeworkCreateUpdateViewModel
    private lateinit var fragment: HomeworkCreateUpdateFragment
    /**
     * Holds the submit chain so that onDestroy can dispose of it.
     */
    private val disposables = CompositeDisposable()
    private var homework: AssignmentDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as ClassplusApplication).component.inject(this)
        setContentView(R.layout.activity_homework_create_update)
        viewModel = ViewModelProvider(this, vmFactory).get(HomeworkCreateUpdateViewModel::class.java)
        @Suppress("DEPRECATION")
        homework = intent.getParcelableExtra(PARAM_HOMEWORK)
        // A restored fragment is reused so the form keeps its state; a new one is committed with
        // commitNow, so it is in place before onCreate returns. Editing is true exactly when a
        // homework came in the intent.
        fragment = supportFragmentManager.findFragmentById(R.id.fl_container) as? HomeworkCreateUpdateFragment
            ?: HomeworkCreateUpdateFragment.newInstance(homework, intent.getStringExtra(PARAM_BATCH_CODE), homework != null,
                intent.getIntExtra(PARAM_TOTAL_STUDENTS, 0), intent.getIntExtra(PARAM_BATCH_ID, -1)).also {
                supportFragmentManager.beginTransaction().replace(R.id.fl_container, it, HomeworkCreateUpdateFragment.TAG).commitNow()
            }
    }

    /** The file pickers report to this activity (they are started from it): their results go on to the form. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the photo and document picker codes are forwarded; fragment is set by then, because
        // onCreate runs first.
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO || requestCode == FilePickerConst.REQUEST_CODE_DOC) fragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onHomeworkSubmit(assignmentDetail: AssignmentDetail) {
        findViewById<View>(R.id.progress_bar).visibility = View.VISIBLE
        // Local files upload one at a time in list order (concatMap), and each result goes to the
        // form on the main thread. toList waits for all of them, so the save starts only after
        // every upload, or at once when there are none.
        disposables.add(Observable.fromIterable(fragment.getAttachmentLocalPaths())
            .concatMap { viewModel.uploadAttachment(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { fragment.updateAttachment(it) }
            .toList()
            .flatMapObservable {
                // The save gets every attachment, now with the uploaded urls, plus the editing
                // flag.
                viewModel.saveHomework(assignmentDetail, fragment.getAllAttachments(), homework != null).subscribeOn(Schedulers.io())
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The server's message shows when present, otherwise the default text.
                Toast.makeText(this, it.message ?: getString(R.string.homework_saved), Toast.LENGTH_SHORT).show()
                setResult(RESULT_OK)
                finish()
            }, { error ->
                findViewById<View>(R.id.progress_bar).visibility = View.GONE
                // A failed upload or save ends the chain here: the loader is hidden and the form
                // stays open for another try.
                val message = (error as? RetrofitException)?.errorMessage ?: getString(R.string.api_default_error)
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }))
    }

    override fun onDestroy() {
        // Disposing here stops a submit that is still running from calling back into the finished
        // activity.
        disposables.clear()
        super.onDestroy()
    }
}
