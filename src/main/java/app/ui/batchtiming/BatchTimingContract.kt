/*
 * Declares the presenter side of a screen that lists a batch's class timings by day: paging state
 * (loading, has more), the selected day and dates, date parsing and formatting, and fetching a
 * batch's class events.
 */
package app.ui.batchtiming

import android.os.Bundle
import co.classplus.app.data.model.batch.overview.Timing
import co.classplus.app.data.model.calendarview.VerticalDayModelSelected
import co.classplus.app.ui.base.MvpPresenter
import java.util.Calendar
import java.util.Date

/**
 * V is bound to BatchTimingView, so any view attached to this presenter must offer the loading,
 * list and empty-state callbacks.
 */
interface BatchTimingContract<V : BatchTimingView> : MvpPresenter<V> {
    fun getSelectedDay(): VerticalDayModelSelected?
    fun getAttendanceDays(batchStartDate: Date): ArrayList<VerticalDayModelSelected>
    fun getTimings(): ArrayList<Timing>
    fun setFilterId(id: String)
    fun isLoading(): Boolean
    fun hasMore(): Boolean
    fun setLoading(loading: Boolean)
    fun isCurrentBatch(batchId: Int): Boolean
    fun parseDate(dateStr: String?, format: String): Calendar
    fun handleFetchResult(data: Bundle?, tag: String?)
    fun formatDate(date: String): String
    fun findSelectedIndex(days: ArrayList<VerticalDayModelSelected>): Int
    fun fetchClassEvents(batchId: Int, resetDates: Boolean, reset: Boolean, supportToolsCourseId: String?)
    fun getSelectedDates(): ArrayList<String>
    fun setSelectedDay(instance: VerticalDayModelSelected)
}
