/*
 * Shows one student's submission for a homework and lets the tutor review it. onCreate injects the
 * presenter, finds the views, reads both ids from the intent and requests the detail, which comes
 * back through showDetail or the error callbacks. Approve and resubmit send a status code with an
 * optional remark, and a successful update clears the remark and reloads. A failed call keeps its
 * bundle and tag so retry can repeat it.
 */
package app.homework.studentdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.ui.datepicker.DateUtils
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.homework.AssignmentStudentDetailModel
import co.tarly.uthly.R
import com.google.gson.JsonObject
import javax.inject.Inject

/**
 * One student's homework: the submission's status, time, answer and attachments. The tutor approves it or
 * asks for it again, with a remark, or reminds the student. Started with the homework id and the student id
 * as extras.
 */
class StudentHomeworkActivity : AppCompatActivity(), StudentHomeworkView {

    companion object {
        const val PARAM_HW_ID = "PARAM_HW_ID"
        const val PARAM_ST_ID = "PARAM_ST_ID"
        /**
         * Compared against the lowercased extension including its dot, so only these types get a
         * thumbnail.
         */
        private val IMAGE_EXTENSIONS = setOf(".jpg", ".jpeg", ".png", ".gif", ".webp")

        fun createIntent(context: Context, homeworkId: Int, studentId: Int): Intent =
            Intent(context, StudentHomeworkActivity::class.java).putExtra(PARAM_HW_ID, homeworkId).putExtra(PARAM_ST_ID, studentId)
    }

    @Inject
    lateinit var presenter: StudentHomeworkMvpPresenter<StudentHomeworkView>

    private var homeworkId = -1
    private var studentId = -1
    /**
     * Only the latest failure is kept: a newer one overwrites both its bundle and its tag.
     */
    private var retryBundle: Bundle? = null
    private var retryTag: String? = null

    private lateinit var progressBar: View
    private lateinit var llError: View
    private lateinit var tvErrorMessage: TextView
    private lateinit var svContent: View
    private lateinit var tvTopic: TextView
    private lateinit var tvStudentName: TextView
    private lateinit var tvStatus: TextView
    private lateinit var tvSubmittedOn: TextView
    private lateinit var tvAnswer: TextView
    private lateinit var llAttachments: LinearLayout
    private lateinit var tvRemark: TextView
    private lateinit var llReview: View
    private lateinit var etRemark: EditText
    private lateinit var btnRemind: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as ClassplusApplication).component.inject(this)
        setContentView(R.layout.activity_student_homework)
        progressBar = findViewById(R.id.progress_bar)
        llError = findViewById(R.id.ll_error)
        tvErrorMessage = findViewById(R.id.tv_error_message)
        svContent = findViewById(R.id.sv_content)
        tvTopic = findViewById(R.id.tv_topic)
        tvStudentName = findViewById(R.id.tv_student_name)
        tvStatus = findViewById(R.id.tv_status)
        tvSubmittedOn = findViewById(R.id.tv_submitted_on)
        tvAnswer = findViewById(R.id.tv_answer)
        llAttachments = findViewById(R.id.ll_attachments)
        tvRemark = findViewById(R.id.tv_remark)
        llReview = findViewById(R.id.ll_review)
        etRemark = findViewById(R.id.et_remark)
        btnRemind = findViewById(R.id.btn_remind)

        homeworkId = intent.getIntExtra(PARAM_HW_ID, -1)
        studentId = intent.getIntExtra(PARAM_ST_ID, -1)
        // Sends 2 or 3 as the status code. showDetail treats 3 as a status where reminding is
        // still offered.
        findViewById<View>(R.id.btn_approve).setOnClickListener { updateStatus(2) }
        findViewById<View>(R.id.btn_resubmit).setOnClickListener { updateStatus(3) }
        btnRemind.setOnClickListener { presenter.remindStudent(homeworkId, studentId) }
        findViewById<View>(R.id.btn_retry).setOnClickListener {
            llError.visibility = View.GONE
            // Does nothing until some failure has recorded a tag. A null bundle is replaced by an
            // empty one.
            retryTag?.let { presenter.retryApiCall(retryBundle ?: Bundle(), it) }
        }

        presenter.onAttach(this)
        presenter.loadStudentDetail(homeworkId, studentId)
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    /**
     * Builds {"status": n} and adds "remark" only when the trimmed text is non-empty. For example,
     * approving with "  ok " sends status 2 and remark "ok".
     */
    private fun updateStatus(status: Int) {
        val params = JsonObject()
        params.addProperty("status", status)
        etRemark.text.toString().trim().takeIf { it.isNotEmpty() }?.let { params.addProperty("remark", it) }
        presenter.updateStatus(homeworkId, studentId, params)
    }

    override fun showDetail(detail: AssignmentStudentDetailModel.AssignmentStudentDetail) {
        svContent.visibility = View.VISIBLE
        llError.visibility = View.GONE
        tvTopic.text = detail.topic
        tvStudentName.text = detail.studentName
        // The status indexes the homework_status array, and an index outside it shows empty text
        // instead of throwing.
        tvStatus.text = resources.getStringArray(R.array.homework_status).getOrElse(detail.status) { "" }
        show(tvSubmittedOn, detail.submittedAt?.let {
            getString(R.string.submitted_on, DateUtils.getDateTimeFromIstString(it, "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy, hh:mm aa"))
        })
        show(tvAnswer, detail.text)
        show(tvRemark, detail.remark?.let { getString(R.string.remark_given, it) })
        llAttachments.removeAllViews()
        // Rows are rebuilt on each showDetail, hence the removeAllViews above. A null list adds no
        // rows.
        for (url in detail.attachments.orEmpty()) {
            val row = layoutInflater.inflate(R.layout.item_homework_attachment, llAttachments, false)
            val name = presenter.getFileNameFromUrl(url)
            val extension = presenter.getFileExtension(name)
            row.findViewById<TextView>(R.id.tv_file_name).text = name
            row.findViewById<TextView>(R.id.tv_file_extension).text = extension.removePrefix(".").uppercase()
            // A thumbnail URL is set only for image extensions, and a blank URL keeps that view
            // hidden.
            if (extension.lowercase() in IMAGE_EXTENSIONS) show(row.findViewById(R.id.tv_thumbnail), presenter.getBlurredThumbnailUrl(url))
            llAttachments.addView(row)
        }
        // Review controls show for every status except 0, and remind shows for 0 and 3. Both show
        // together only at 3.
        llReview.visibility = if (detail.status != 0) View.VISIBLE else View.GONE
        btnRemind.visibility = if (detail.status == 0 || detail.status == 3) View.VISIBLE else View.GONE
    }

    /**
     * Null or blank text hides the view, so empty fields leave no gap.
     */
    private fun show(view: TextView, text: String?) {
        view.text = text
        view.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /**
     * Reloads after a successful update so the status and remark shown come from the server again.
     */
    override fun showStatusUpdated() {
        etRemark.setText("")
        showMessage(R.string.status_updated)
        presenter.loadStudentDetail(homeworkId, studentId)
    }

    override fun showLoading() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        progressBar.visibility = View.GONE
    }

    override fun showMessage(resId: Int) {
        showMessage(getString(resId))
    }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showError() {
        svContent.visibility = View.GONE
        llError.visibility = View.VISIBLE
    }

    /**
     * Shows the error panel without hiding the content, unlike showError.
     */
    override fun showApiError(message: String, bundle: Bundle?, tag: String?) {
        retryBundle = bundle
        retryTag = tag
        tvErrorMessage.text = message
        llError.visibility = View.VISIBLE
    }
}
