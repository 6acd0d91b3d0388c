/*
 * Drives a paged student list for the selection screen and sends bulk approval requests, running
 * each call on the io scheduler and delivering results on the ui scheduler. loadStudents and
 * loadSubmittedStudents share one offset, page size and hasMore flag. A search call resets them,
 * each full page advances the offset, and a short page ends paging. Results reach the view only
 * while it is attached, and on failure the original arguments go into a Bundle under a tag for
 * handleApiError. bulkApprove turns the view's selection into a JSON body through buildParams.
 */
package app.homework.studentselection

import android.os.Bundle
import android.text.TextUtils
import app.data.DataManager
import app.ui.datepicker.AppConstants
import app.utils.rx.SchedulerProvider
import co.classplus.app.data.model.homework.AssignmentStudentModel
import co.classplus.app.data.model.studentlist.StudentListModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.tarly.uthly.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import javax.inject.Inject

class StudentSelectionPresenter<V : StudentSelectionView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), StudentSelectionContract<V> {

    /**
     * API_* values tag which request failed, and PARAM_* values are the Bundle keys that hold that
     * request's arguments.
     */
    companion object {
        const val API_BULK_APPROVE = "API_BULK_APPROVE"
        const val API_HW_STUDENTS = "API_HW_STUDENTS"
        const val PARAM_SELECTED_STU = "PARAM_SELECTED_STU"
        const val PARAM_UNSELECTED_STU = "PARAM_UNSELECTED_STU"
        const val PARAM_ALL_SELECT = "PARAM_ALL_SELECT"
        const val PARAM_HW_ID = "PARAM_HW_ID"
        const val PARAM_HW__STUDENT_SEARCH = "PARAM_HW__STUDENT_SEARCH"
        const val PARAM_STUDENT_CLEAR = "PARAM_STUDENT_CLEAR"
    }
    /**
     * Index of the next row to request; it advances by pageSize after each full page.
     */
    private var offset: Int = 0
    private var loading: Boolean = false
    private var pageSize: Int = 20
    private var hasMore: Boolean = true

    override fun loadSubmittedStudents(hwId: Int, isFromSearch: Boolean, search: String?) {
        if (isFromSearch) {
            resetPaging()
        }
        setLoading(true)
        mvpView.showProgress()
        // The offset is read after any reset above, so a search starts at 0; an empty or null
        // search is sent as null.
        compositeDisposable.add(dataManager.getSubmittedStudents(dataManager.accessToken, hwId, pageSize, offset, if (TextUtils.isEmpty(search)) null else search, "submitted")
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response -> onSubmittedStudentsLoaded(isFromSearch, response) }, { error -> onSubmittedStudentsError(hwId, search, isFromSearch, error) }))
    }

    private fun onSubmittedStudentsError(hwId: Int, search: String?, isFromSearch: Boolean, error: Throwable) {
        if (!isViewAttached) {
            return
        }
        mvpView.hideProgress()
        mvpView.showError(R.string.error_loading)
        // The call's arguments are saved so handleApiError receives what the failed request used,
        // tagged API_HW_STUDENTS.
        val params = Bundle()
        params.putInt(PARAM_HW_ID, hwId)
        params.putString(PARAM_HW__STUDENT_SEARCH, search)
        params.putBoolean(PARAM_STUDENT_CLEAR, isFromSearch)
        handleApiError(error as? RetrofitException, params, API_HW_STUDENTS)
    }

    private fun onSubmittedStudentsLoaded(isFromSearch: Boolean, assignmentStudentModel: AssignmentStudentModel) {
        if (!isViewAttached) {
            return
        }
        // Loading is cleared before the null check, so a response without data still ends the
        // loading state.
        setLoading(false)
        if (assignmentStudentModel.data?.students != null) {
            // With pageSize 20: 20 rows move offset from 0 to 20 and keep hasMore true, while 7
            // rows set hasMore false and leave offset unchanged.
            if (assignmentStudentModel.data!!.students!!.size < pageSize) {
                setHasMore(false)
            } else {
                setHasMore(true)
                offset += pageSize
            }
            mvpView.hideProgress()
            mvpView.populateSubmittedStudents(isFromSearch, assignmentStudentModel.data)
        } else {
            mvpView.hideProgress()
        }
    }

    /**
     * Set true when a load starts and false in the success callbacks.
     */
    override fun isLoading(): Boolean {
        return loading
    }

    override fun hasMoreStudents(): Boolean {
        return hasMore
    }

    override fun bulkApprove(hwId: Int, selectedIds: ArrayList<Int>, unselectedIds: ArrayList<Int>, allSelected: Boolean, sendSms: Int) {
        mvpView.showProgress()
        // The body built from the selection is sent with the homework id; progress is hidden only
        // inside the callbacks, and only while the view is attached.
        compositeDisposable.add(dataManager.bulkApproveStudents(dataManager.accessToken, hwId, buildParams(selectedIds, unselectedIds, allSelected, sendSms))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.hideProgress()
                    mvpView.onBulkApproved()
                }, { error ->
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.hideProgress()
                    val params = Bundle()
                    params.putInt(PARAM_HW_ID, hwId)
                    // The id lists are stored as given so handleApiError receives the selection
                    // under API_BULK_APPROVE.
                    params.putIntegerArrayList(PARAM_SELECTED_STU, selectedIds)
                    params.putIntegerArrayList(PARAM_UNSELECTED_STU, unselectedIds)
                    params.putBoolean(PARAM_ALL_SELECT, allSelected)
                    handleApiError(error as? RetrofitException, params, API_BULK_APPROVE)
                }))
    }

    /**
     * Set loading status
     * @param loading
     */
    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * Set if there are more students available for loading
     * @param hasMore
     */
    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    /**
     * Reset paging counters to default values
     */
    fun resetPaging() {
        offset = 0
        setHasMore(true)
    }

    /**
     * Build params for API
     * @param selectedIds
     * @param unselectedIds
     * @param allSelected
     * @param sendSms
     * @return json object
     */
    fun buildParams(selectedIds: ArrayList<Int>, unselectedIds: ArrayList<Int>, allSelected: Boolean, sendSms: Int): JsonObject {
        // Example: selected [3, 5], unselected [], allSelected false and sendSms 1 give
        // {"selectedStudents":[3,5],"unselectedStudents":[],"isAllSelected":false,"sendSMS":1}.
        val selectedArray = JsonArray()
        selectedIds.forEach { id ->
            selectedArray.add(id)
        }
        val unselectedArray = JsonArray()
        unselectedIds.forEach { id ->
            unselectedArray.add(id)
        }
        val params = JsonObject()
        params.add("selectedStudents", selectedArray)
        params.add("unselectedStudents", unselectedArray)
        params.addProperty("isAllSelected", allSelected)
        params.addProperty("sendSMS", sendSms)
        return params
    }

    /**
     * Load students for a [batch] specified
     * @param batch
     * @param isFromSearch whether to restart paging from the first page
     * @param search
     */
    override fun loadStudents(batch: String, isFromSearch: Boolean, search: String?) {
        // Unlike loadSubmittedStudents, nothing is requested when no view is attached.
        if (!isViewAttached) {
            return
        }
        mvpView?.showProgress()
        setLoading(true)
        // Paging is reset before the request is built, so a search always fetches from offset 0.
        if (isFromSearch) {
            resetPaging()
        }
        // Both filter arguments are fixed constants; only batch, paging and search vary between
        // calls.
        compositeDisposable.add(dataManager.getStudents(dataManager.accessToken, batch, AppConstants.YesNo.YES.value, AppConstants.BatchFilter.CURRENT.value, pageSize, offset, if (TextUtils.isEmpty(search)) null else search)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response -> onStudentsLoaded(isFromSearch, response) }, { error -> onStudentsError(error) }))
    }

    private fun onStudentsError(error: Throwable?) {
        if (!isViewAttached) {
            return
        }
        // Only the progress indicator is hidden; no message is shown and handleApiError is not
        // called for this request.
        mvpView.hideProgress()
    }

    /**
     * Called when students are loaded from a batch successfully
     * @param isFromSearch from search
     * @param studentList
     */
    private fun onStudentsLoaded(isFromSearch: Boolean, studentList: StudentListModel) {
        if (!isViewAttached) {
            return
        }
        mvpView.hideProgress()
        setLoading(false)
        // Same paging rule as for submitted students: a page shorter than pageSize ends paging,
        // and a full one advances offset.
        if (studentList.studentsList.students.size < pageSize) {
            setHasMore(false)
        } else {
            setHasMore(true)
            offset += pageSize
        }
        mvpView.populateStudents(isFromSearch, studentList.studentsList.students)
    }

}
