/*
 * Shows a batch's classes for a chosen day; the presenter holds the selected day, the fetched
 * timings and the paging state. Picking a day updates the presenter and the header, then fetches
 * that day's classes. Results come back through showTimings, onTimingsUpdated, showEmptyState or
 * showApiError, which refill the local lists behind the day strip and the timing list. On open,
 * today is selected, so the first fetch runs once the presenter is attached.
 */
package app.ui.batchtiming

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.datepicker.Logger
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.batch.overview.Timing
import co.classplus.app.data.model.calendarview.VerticalDayModelSelected
import co.tarly.uthly.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * A batch's class timings: a seven-day strip to pick the day, and that day's classes, page by page.
 * Started with the batch id, and optionally the batch's start date (R.string.date_format), as extras.
 */
class BatchTimingActivity : AppCompatActivity(), BatchTimingView {

    companion object {
        const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
        const val PARAM_BATCH_START_DATE = "PARAM_BATCH_START_DATE"

        /**
         * Puts only the batch id, so screens opened this way keep the start date at Date(0).
         */
        fun createIntent(context: Context, batchId: Int): Intent =
            Intent(context, BatchTimingActivity::class.java).putExtra(PARAM_BATCH_ID, batchId)
    }

    @Inject
    lateinit var presenter: BatchTimingContract<BatchTimingView>

    /**
     * -1 when the extra is missing.
     */
    private var batchId = -1
    /**
     * The epoch until a start date extra is parsed; it is passed on when the day strip is built.
     */
    private var batchStartDate = Date(0)
    private val days = ArrayList<VerticalDayModelSelected>()
    private val timings = ArrayList<Timing>()
    /**
     * Bundle and tag of the last failed call, handed back to the presenter by the retry button;
     * null before any failure.
     */
    private var retryBundle: Bundle? = null
    private var retryTag: String? = null

    private lateinit var tvSelectedDate: TextView
    private lateinit var tvStudentCount: TextView
    private lateinit var progressBar: View
    private lateinit var rvDays: RecyclerView
    private lateinit var rvTimings: RecyclerView
    private lateinit var llEmpty: View
    private lateinit var tvEmptyMessage: TextView
    private lateinit var btnRetry: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as ClassplusApplication).component.inject(this)
        setContentView(R.layout.activity_batch_timing)
        tvSelectedDate = findViewById(R.id.tv_selected_date)
        tvStudentCount = findViewById(R.id.tv_student_count)
        progressBar = findViewById(R.id.progress_bar)
        rvDays = findViewById(R.id.rv_days)
        rvTimings = findViewById(R.id.rv_timings)
        llEmpty = findViewById(R.id.ll_empty)
        tvEmptyMessage = findViewById(R.id.tv_empty_message)
        btnRetry = findViewById(R.id.btn_retry)

        batchId = intent.getIntExtra(PARAM_BATCH_ID, -1)
        val pattern = getString(R.string.date_format)
        // Parsed with the same date_format pattern used for the days, before onAttach.
        intent.getStringExtra(PARAM_BATCH_START_DATE)?.let { batchStartDate = presenter.parseDate(it, pattern).time }

        rvDays.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvDays.adapter = DayAdapter()
        rvTimings.layoutManager = LinearLayoutManager(this)
        rvTimings.adapter = TimingAdapter()
        rvTimings.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Asks for the next page only at the bottom of the list, while the presenter has
                // more and is not already loading, so repeated scroll events do not stack
                // requests.
                if (!recyclerView.canScrollVertically(1) && presenter.hasMore() && !presenter.isLoading()) {
                    presenter.fetchClassEvents(batchId, false, false, null)
                }
            }
        })
        btnRetry.setOnClickListener { presenter.handleFetchResult(retryBundle, retryTag) }

        // Attached before the first selectDay, whose fetch reports back to this view.
        presenter.onAttach(this)
        // Formatted with Locale.ENGLISH and the date_format pattern, so the date does not depend
        // on the device language.
        val today = SimpleDateFormat(pattern, Locale.ENGLISH).format(Date())
        selectDay(VerticalDayModelSelected(today, "", "", false, true))
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    private fun selectDay(day: VerticalDayModelSelected) {
        presenter.setSelectedDay(day)
        tvSelectedDate.text = presenter.formatDate(day.date)
        // Rebinds the strip so the highlight moves to the new day.
        rvDays.adapter?.notifyDataSetChanged()
        // the strip's marks of days with classes are merged over the selections
        presenter.fetchClassEvents(batchId, days.isEmpty(), true, null)
    }

    override fun provideActivityContext(): Context = this

    override fun showLoading() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        progressBar.visibility = View.GONE
    }

    override fun showTimings(reset: Boolean, totalStudentCount: Int, totalStudentInBatch: Int) {
        // With reset the list starts over; otherwise the presenter's latest timings are appended
        // as the next page.
        if (reset) timings.clear()
        timings.addAll(presenter.getTimings())
        rvTimings.adapter?.notifyDataSetChanged()
        tvStudentCount.text = getString(R.string.students_on_day, totalStudentCount, totalStudentInBatch)
        // The empty panel shows only when no timings remain after appending, and never with retry.
        showEmpty(timings.isEmpty(), getString(R.string.no_classes_on_day), false)
    }

    override fun onTimingsUpdated() {
        // The first time, the presenter builds the strip from the batch start date. After that the
        // same number of days is rebuilt from the first day shown, so the strip keeps its window
        // while the marks change.
        val fresh = if (days.isEmpty()) presenter.getAttendanceDays(batchStartDate)
        else Logger.getAttendanceDaysList(presenter.parseDate(days[0].date, getString(R.string.date_format)), days.size,
            presenter.getSelectedDates(), batchStartDate)
        days.clear()
        days.addAll(fresh)
        rvDays.adapter?.notifyDataSetChanged()
    }

    override fun showEmptyState(totalStudentCount: Int, totalStudentInBatch: Int, isError: Boolean) {
        timings.clear()
        rvTimings.adapter?.notifyDataSetChanged()
        tvStudentCount.text = ""
        showEmpty(true, getString(if (isError) R.string.some_error else R.string.no_classes_on_day), isError)
    }

    /**
     * Keeps the bundle and tag for the retry button and shows the message in the empty panel; the
     * rows already listed are left as they are.
     */
    override fun showApiError(message: String, bundle: Bundle?, tag: String?) {
        retryBundle = bundle
        retryTag = tag
        showEmpty(true, message, true)
    }

    private fun showEmpty(empty: Boolean, message: String, canRetry: Boolean) {
        llEmpty.visibility = if (empty) View.VISIBLE else View.GONE
        tvEmptyMessage.text = message
        btnRetry.visibility = if (canRetry) View.VISIBLE else View.GONE
    }

    private inner class DayAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_day, parent, false)) {}

        override fun getItemCount() = days.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val day = days[position]
            // findSelectedIndex runs for each bound row; the highlight goes to the one row whose
            // position it returns.
            val selected = position == presenter.findSelectedIndex(days)
            holder.itemView.findViewById<TextView>(R.id.tv_day_name).text = day.dayName
            holder.itemView.findViewById<TextView>(R.id.tv_day_number).text = day.dayNumber
            // Selected wins over the marks for days with or without classes.
            holder.itemView.setBackgroundResource(when {
                selected -> R.color.colorPrimary
                day.hasClasses -> R.color.dayWithClasses
                else -> R.color.dayWithoutClasses
            })
            val textColor = if (selected) Color.WHITE else Color.BLACK
            holder.itemView.findViewById<TextView>(R.id.tv_day_name).setTextColor(textColor)
            holder.itemView.findViewById<TextView>(R.id.tv_day_number).setTextColor(textColor)
            // Disabled days are faded and their clicks ignored.
            holder.itemView.alpha = if (day.isEnabled) 1f else 0.4f
            holder.itemView.setOnClickListener { if (day.isEnabled) selectDay(day) }
        }
    }

    private inner class TimingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_timing, parent, false)) {}

        override fun getItemCount() = timings.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val timing = timings[position]
            holder.itemView.findViewById<TextView>(R.id.tv_timing_time).text =
                getString(R.string.time_range, timing.startTime, timing.endTime)
            holder.itemView.findViewById<TextView>(R.id.tv_timing_subject).text = timing.subject
        }
    }
}
