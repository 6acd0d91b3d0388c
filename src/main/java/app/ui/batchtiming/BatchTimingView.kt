/*
 * Screen callbacks for batch timings: the loading indicator, the timings list with student counts,
 * and an empty or error state.
 */
package app.ui.batchtiming

import android.content.Context
import co.classplus.app.ui.base.MvpView

interface BatchTimingView : MvpView {
    fun provideActivityContext(): Context
    fun showLoading()
    fun hideLoading()
    fun showTimings(reset: Boolean, totalStudentCount: Int, totalStudentInBatch: Int)
    fun onTimingsUpdated()
    fun showEmptyState(totalStudentCount: Int, totalStudentInBatch: Int, isError: Boolean)
}
