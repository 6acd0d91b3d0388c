/*
 * Loads class timings for a batch one page at a time, for the selected day and filter, and keeps
 * the state the view reads back: the timing list, the dates that have classes, the selected day,
 * the paging offset and the loading and more-available flags. fetchClassEvents runs the request on
 * the io scheduler and delivers it on the ui scheduler. onBatchTimingLoaded then stores the
 * results and moves the offset on, and onTimingsError shows an error state. The error path packs
 * the request arguments into a Bundle for handleApiError, and handleFetchResult reads that Bundle
 * back to run the fetch again. setSelectedDay and setFilterId must be called before a fetch for
 * their values to go into the request.
 */
package app.ui.batchtiming

import android.os.Bundle

import co.classplus.app.data.model.batch.batchtiming.BatchTimingModel
import co.classplus.app.data.model.batch.overview.Timing
import co.classplus.app.data.model.calendarview.VerticalDayModelSelected
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.tarly.uthly.R

import app.data.DataManager
import app.ui.datepicker.DateUtils
import app.ui.datepicker.Logger
import app.utils.rx.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

class BatchTimingPresenter<V : BatchTimingView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider,
                                                                               compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), BatchTimingContract<V> {

    companion object

    /**
     * Holds only the latest page, because onBatchTimingLoaded replaces this list instead of
     * appending to it.
     */
    @get:JvmName("timingList") private var timings: ArrayList<Timing> = ArrayList()
    private var selectedDates: ArrayList<String> = ArrayList()
    private var selectedDay: VerticalDayModelSelected? = null
    /**
     * Sent as the request offset; it starts at 0, grows by pageSize after each full page and
     * returns to 0 in resetPaging.
     */
    private var offset = 0
    private val pageSize: Int = 50
    /**
     * Sent with every request and stays "0" until setFilterId changes it.
     */
    private var filterId: String = "0"
    private var loading: Boolean = false
    /**
     * Set to false once a page comes back shorter than pageSize.
     */
    private var moreAvailable: Boolean = true

    override fun getSelectedDay(): VerticalDayModelSelected?{
        return selectedDay
    }

    override fun getAttendanceDays(batchStartDate: Date): ArrayList<VerticalDayModelSelected> {
        val startDate = selectedDay?.date
        val dayPattern = getMvpView().provideActivityContext().getString(R.string.date_format)
        // The strip covers seven days counted from the selected day, or from today when none is.
        val days = 7
        // The selected day's date string is read with the same R.string.date_format pattern that
        // formatDate uses as its input pattern.
        val startCal = if (startDate == null) Calendar.getInstance() else parseDate(startDate, dayPattern)
        return Logger.getAttendanceDaysList(startCal, days, selectedDates, batchStartDate)
    }

    override fun getTimings(): ArrayList<Timing> {
        return timings
    }

    override fun setFilterId(id: String) {
        filterId = id
    }

    override fun isLoading(): Boolean = loading

    override fun hasMore(): Boolean = moreAvailable

    override fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun isCurrentBatch(batchId: Int): Boolean {
        return batchId == dataManager.getCurrentBatchId()
    }

    fun resetPaging() {
        offset = 0
        setMoreAvailable(true)
    }

    override fun parseDate(dateStr: String?, format: String): Calendar {
        val simpleDateFormat = SimpleDateFormat(format, Locale.ENGLISH)
        // Throws if dateStr is null or does not match format.
        val date: Date = simpleDateFormat.parse(dateStr)
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar
    }

    /**
     * Only the "FETCH_CLASS_EVENTS" tag is acted on. It matches the tag and Bundle keys written in
     * onTimingsError, so the retry rebuilds the failed request, always from the first page.
     */
    override fun handleFetchResult(data: Bundle?, tag: String?) {
        when (tag) {
            "FETCH_CLASS_EVENTS" -> {
                // Missing bundle values fall back to batch -1, resetting dates, and no course id.
                val batchId = data?.getInt("PARAM_BATCH_ID") ?: -1
                val resetDates = data?.getBoolean("PARAM_RESET_DATES")?:true
                fetchClassEvents(batchId, resetDates, reset = true, supportToolsCourseId = data?.getString("PARAM_SEARCH"))
            }
            else -> {
            }
        }
    }

    override fun formatDate(date: String): String {
        val initPattern = getMvpView().provideActivityContext().getString(R.string.date_format)
        val resultCalPattern ="EEEE, dd MMMM yyyy"
        return DateUtils.getDateTimeFromIstString(date, initPattern, resultCalPattern)
    }

    /**
     * Returns the index of the last day whose date equals the selected day's date, or 0 when none
     * match.
     */
    override fun findSelectedIndex(days: ArrayList<VerticalDayModelSelected>): Int {
        var index = 0
        days.forEachIndexed { i, verticalDayModelSelected ->
            if (verticalDayModelSelected.date == selectedDay?.date) {
                index = i
            }
        }
        return index
    }

    override fun fetchClassEvents(batchId: Int, resetDates: Boolean, reset: Boolean, supportToolsCourseId: String?) {
        getMvpView().showLoading()
        setLoading(true)
        // Paging is reset before the request is built, so a reset fetch always asks for offset 0.
        if (reset) resetPaging()
        compositeDisposable.add(
                dataManager.getBatchTimings(dataManager.getAccessToken(), batchId
            , selectedDay?.date, filterId, pageSize, offset,
                    supportToolsCourseId)
                        .subscribeOn(getSchedulerProvider().io())
                        .observeOn(getSchedulerProvider().ui())
                        .subscribe(
                                { batchTimingResponse ->
                                    onBatchTimingLoaded(resetDates, reset, batchTimingResponse)
                                },
                                { e ->
                                    onTimingsError(batchId, resetDates, supportToolsCourseId,e )
                                }
                        )
        )
    }

    private fun onBatchTimingLoaded(resetDates: Boolean, reset: Boolean, batchTimingResponse: BatchTimingModel) {
        // Results that arrive after the view has detached are dropped.
        if (!isViewAttached) return
        getMvpView().hideLoading()
        setLoading(false)
        if (resetDates) {
            // A reset fetch replaces the stored dates. Otherwise the new dates are merged with the
            // old ones and duplicates are removed.
            selectedDates = batchTimingResponse.data?.selectedDates ?: ArrayList()
        } else {
            selectedDates.addAll(batchTimingResponse.data?.selectedDates ?: ArrayList())
            // merged pages may repeat dates
            selectedDates = ArrayList(selectedDates.distinct())
        }
        if(batchTimingResponse.data?.timings != null){
            this.timings = batchTimingResponse.data?.timings?: ArrayList()
            // With pageSize 50, a page of 50 timings moves the offset from 0 to 50 and keeps more
            // pages available. A page of 30 stops paging and leaves the offset where it was.
            if (timings.size < pageSize) setMoreAvailable(false)
            else {
                setMoreAvailable(true)
                offset = offset.plus(pageSize)
            }
            // A student count missing from the response is passed to the view as -1.
            getMvpView().showTimings(reset, batchTimingResponse.data?.totalStudentCount?:-1,
                    batchTimingResponse.data?.totalStudentInBatch?:-1)
            getMvpView().onTimingsUpdated()
        }else{
            getMvpView().showEmptyState(batchTimingResponse.data?.totalStudentCount?:-1, batchTimingResponse.data?.totalStudentInBatch?:-1, false)
        }

    }

    private fun onTimingsError(batchId: Int, resetDates: Boolean, supportToolsCourseId: String?, throwable: Throwable?) {
        if (!isViewAttached) return
        // The third argument is true only on this error path and false for an empty result.
        getMvpView().showEmptyState(-1,-1, true)
        val bundle = Bundle()
        bundle.putInt("PARAM_BATCH_ID", batchId)
        bundle.putBoolean("PARAM_RESET_DATES", resetDates)
        bundle.putString("PARAM_SEARCH", supportToolsCourseId)
        // The cast gives null for any error that is not a RetrofitException, and null is what
        // handleApiError receives in that case.
        handleApiError((throwable as? RetrofitException), bundle, "FETCH_CLASS_EVENTS")
        getMvpView().hideLoading()
    }

    fun setMoreAvailable(avail: Boolean) {
        moreAvailable = avail
    }

    override fun getSelectedDates(): ArrayList<String> {
        return selectedDates
    }

    override fun setSelectedDay(instance: VerticalDayModelSelected) {
        selectedDay = instance
    }


}
