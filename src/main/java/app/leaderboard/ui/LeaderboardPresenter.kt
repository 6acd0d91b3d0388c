/*
 * Fetches a leaderboard one page at a time and keeps paging state between calls: offset counts the
 * rows received so far, and two flags say whether more test rows or more course rows exist. Both
 * fetch functions read the start offset (reset to 0 when isFirst) while building the call, then
 * share one subscription that hands each page to onLoaded. onLoaded builds the share message from
 * page one's top row and advances the offset. It then tells the view, in a fixed order: indicator
 * hidden, batch filters (tests only), rows, selection.
 */
package app.leaderboard.ui

import android.os.Bundle
import app.data.DataManager
import app.utils.rx.SchedulerProvider
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.leaderboard.LeaderboardResponse
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.tarly.uthly.R
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Loads a test's leaderboard page by page, institute-wide (optionally for chosen batches), for one batch
 * test or for a course's test, and keeps the message that goes with a shared picture of it.
 */
class LeaderboardPresenter<V : LeaderboardView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    companion object {
        const val PAGE_SIZE = 20
        const val API_TEST_LEADERBOARD = "API_TEST_LEADERBOARD"
        const val API_COURSE_LEADERBOARD = "API_COURSE_LEADERBOARD"
    }

    private var loading = false
    private var moreItems = false
    private var moreCourseItems = false
    private var offset = 0
    private var shareMessage: String? = null

    fun getShareMessage(): String? = shareMessage

    fun isLoading(): Boolean = loading

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun canLoadMore(): Boolean = moreItems || moreCourseItems

    fun hasMoreItems(): Boolean = moreItems

    fun hasMoreCourseItems(): Boolean = moreCourseItems

    /** A batch test id or a limit below 1 is not sent: the whole test, pages of PAGE_SIZE rows. */
    fun fetchTestLeaderboard(isFirst: Boolean, testId: Int, batchTestId: Int, batchIds: HashSet<Int>, limit: Int) {
        val pageSize = if (limit > 0) limit else PAGE_SIZE
        // Batch ids are sorted before joining, so {12, 3, 7} always goes as "3,7,12"; an empty set
        // becomes null.
        fetch(isFirst, false, dataManager.getTestLeaderboard(dataManager.accessToken, testId,
            batchTestId.takeIf { it > 0 }, batchIds.sorted().joinToString(",").ifEmpty { null }, pageSize, startOffset(isFirst)),
            API_TEST_LEADERBOARD)
    }

    fun fetchCourseLeaderboard(isFirst: Boolean, courseId: Int, contentId: Int) {
        fetch(isFirst, true, dataManager.getCourseLeaderboard(dataManager.accessToken, courseId, contentId,
            PAGE_SIZE, startOffset(isFirst)), API_COURSE_LEADERBOARD)
    }

    private fun startOffset(isFirst: Boolean): Int {
        // Evaluated as an argument before fetch() runs, so a first page both requests offset 0 and
        // later passes the offset == 0 check in onLoaded.
        if (isFirst) offset = 0
        return offset
    }

    private fun fetch(isFirst: Boolean, isCourse: Boolean, call: Observable<LeaderboardResponse>, tag: String) {
        loading = true
        mvpView?.showRefreshIndicator()
        compositeDisposable.add(call.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ response -> onLoaded(isFirst, isCourse, response) }, { e ->
                loading = false
                if (isViewAttached) {
                    mvpView.hideRefreshIndicator()
                    // The error goes to handleApiError with an empty bundle and this call's tag.
                    handleApiError(e as? RetrofitException, Bundle(), tag)
                }
            }))
    }

    private fun onLoaded(isFirst: Boolean, isCourse: Boolean, response: LeaderboardResponse) {
        // If the view has gone, the page is dropped without moving the offset.
        if (!isViewAttached) return
        val data = response.data
        val items = data?.leaderboard ?: ArrayList()
        if (offset == 0) {
            shareMessage = items.firstOrNull()?.let {
                ClassplusApplication.context.getString(R.string.leaderboard_share_message, data?.testName,
                    it.name, marks(it.score), marks(it.maxMarks))
            }
        }
        offset += items.size
        // More pages exist only if this page had rows and the offset is still below the total;
        // with a total of 45 and 20 per page, offsets go 20, 40, 45 and the third page ends
        // paging.
        val more = items.isNotEmpty() && offset < (data?.totalCount ?: 0)
        moreItems = more && !isCourse
        moreCourseItems = more && isCourse
        mvpView.hideRefreshIndicator()
        if (!isCourse) mvpView.setFilterItems(data?.batches ?: ArrayList())
        mvpView.onLeaderboardLoaded(isFirst, items)
        mvpView.onSelectionChanged(offset > 0)
    }
}

/** Marks as shown: 42 for 42.0, 42.5 as it is. */
internal fun marks(value: Double): String =
    if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
