package app.batch.overview

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.data.DataManager
import app.ui.base.Resource
import app.ui.datepicker.AppConstants.UserType
import app.ui.datepicker.DateUtils
import app.utils.rx.SchedulerProvider
import co.classplus.app.data.model.base.StudentBaseModel
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import co.classplus.app.data.model.batch.list.BatchList
import co.classplus.app.data.model.batch.overview.Timing
import co.classplus.app.data.model.batch.settings.BatchOwner
import co.classplus.app.data.model.days.Day
import co.classplus.app.data.model.notices.history.NoticeHistoryItem
import co.tarly.uthly.R
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * A batch's overview: fetches the batch for its tutor or its student, archives or unarchives it, removes its
 * live session, and words what the screen shows. The role and the user are the stored session's; a session
 * that stored no role (as the start command's) counts as a tutor's.
 */
class OverviewViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable,
    private val application: Application
) : ViewModel() {

    /**
     * Set to loading when a fetch starts, then to the success or error of that fetch.
     */
    private val batchDetails = MutableLiveData<Resource<BatchList>>()
    private val batchUpdate = MutableLiveData<Resource<BatchList>>()
    private val deleteResult = MutableLiveData<Resource<*>>()
    private val removeResult = MutableLiveData<Resource<*>>()
    /**
     * On success this carries the archive value that was sent, so the observer knows which way the
     * batch went.
     */
    private val archiveResult = MutableLiveData<Resource<Int>>()

    val batchDetailsLiveData: LiveData<Resource<BatchList>> get() = batchDetails
    val batchUpdateLiveData: LiveData<Resource<BatchList>> get() = batchUpdate
    val deleteResultLiveData: LiveData<Resource<*>> get() = deleteResult
    val removeResultLiveData: LiveData<Resource<*>> get() = removeResult
    val archiveResultLiveData: LiveData<Resource<Int>> get() = archiveResult

    /**
     * Set only through setBatchData; until then canAccessBatch is false.
     */
    private var batch: BatchList? = null

    /** The viewer's permissions when the last fetched batch is one they co-own, else null. */
    var coownerSettings: BatchCoownerSettings? = null
        private set

    override fun onCleared() {
        // Drops every pending call, so no response writes to LiveData after the ViewModel is gone.
        compositeDisposable.dispose()
    }

    fun refreshTutorBatch(batchCode: String?) = fetch(dataManager.getTutorBatchDetails(dataManager.getAccessToken(), batchCode))

    fun refreshStudentBatch(batchCode: String?) = fetch(dataManager.getStudentBatchDetails(dataManager.getAccessToken(), batchCode))

    /**
     * The tutor and student fetches share this path; only the endpoint differs.
     */
    private fun fetch(call: io.reactivex.Observable<BatchList.Response>) {
        batchDetails.value = Resource.loading()
        compositeDisposable.add(call.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({
                // Set before batchDetails so an observer of a success reads the settings of that
                // same response. An error leaves the previous settings in place.
                coownerSettings = it.coownerSettings
                batchDetails.value = Resource.success(it.data)
            }, { batchDetails.value = Resource.error(it) }))
    }

    /** Sets the batch archived ([archive] YES) or not (NO); [notifyStudents] YES tells its students. */
    fun updateArchiveStatus(batchCode: String?, archive: Int, notifyStudents: Int) {
        val request = JsonObject()
        // Both values are sent as given; the request does not check them against YesNo.
        request.addProperty("isArchive", archive)
        request.addProperty("notifyStudents", notifyStudents)
        archiveResult.value = Resource.loading()
        compositeDisposable.add(dataManager.updateArchiveStatus(dataManager.getAccessToken(), batchCode, request)
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ archiveResult.value = Resource.success(archive) }, { archiveResult.value = Resource.error(it) }))
    }

    fun removeLiveSession(sessionId: Int, isAgora: Boolean) {
        removeResult.value = Resource.loading<Any>()
        // The flag goes as 1 for true, 0 for false.
        compositeDisposable.add(dataManager.removeLiveSession(dataManager.getAccessToken(), sessionId, if (isAgora) 1 else 0)
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ removeResult.value = Resource.success(it) }, { removeResult.value = Resource.error<Any>(it) }))
    }

    fun setBatchData(batch: BatchList?) {
        this.batch = batch
    }

    /**
     * The first role whose value equals the stored one; no match falls back to TUTOR.
     */
    fun userType(): UserType = UserType.values().firstOrNull { it.value == dataManager.getUserType() } ?: UserType.TUTOR

    fun isTutor() = userType() == UserType.TUTOR

    /**
     * Only a tutor can own; a student or parent with a matching id is never the owner.
     */
    fun isOwner(ownerId: Int) = isTutor() && dataManager.getUserId() == ownerId

    /** True when the viewer joins the batch's live classes rather than holding them (a student or parent). */
    fun isLiveActive() = !isTutor()

    /** True when the viewer is a faculty member of the batch rather than its owner. */
    fun canAccessBatch(): Boolean {
        val batch = batch ?: return false
        return isTutor() && !isOwner(batch.ownerId)
    }

    fun hideAttendance() = !isTutor()

    fun attendanceSummary(present: Int, absent: Int): CharSequence =
        application.getString(R.string.attendance_summary, present, absent)

    /** The timings by weekday, in the order of the days' first classes. */
    fun timingItems(timings: ArrayList<Timing>): ArrayList<Day>? {
        // Insertion order keeps the days in the order their first timing appears: Mon, Wed, Mon
        // gives [Mon (2), Wed (1)]. Timings with no day share one group keyed "".
        val days = LinkedHashMap<String, Day>()
        for (timing in timings) days.getOrPut(timing.day ?: "") { Day(timing.day) }.timings.add(timing)
        return ArrayList(days.values)
    }

    fun facultyNames(faculties: ArrayList<BatchOwner>, count: Int): CharSequence = names(faculties.map { it.name }, count)

    fun studentNames(students: ArrayList<StudentBaseModel>, count: Int): CharSequence = names(students.map { it.name }, count)

    /** "A, B and C", or "A, B, C and 2 more" when [count] is larger than the names given. */
    private fun names(names: List<String?>, count: Int): CharSequence {
        // Nulls are dropped before the first three are taken, so null names still count toward
        // "more". With names [A, null, B] and count 4, shown is [A, B] and more is 2.
        val shown = names.filterNotNull().take(3)
        val more = count - shown.size
        // A count at or below the shown size never says "more". Two or three names use the "and"
        // form, one name stands alone, and none gives "".
        return when {
            more > 0 -> application.getString(R.string.names_and_more, shown.joinToString(", "), more)
            shown.size > 1 -> application.getString(R.string.names_and_last, shown.dropLast(1).joinToString(", "), shown.last())
            else -> shown.joinToString()
        }
    }

    /** Who sent the notice and when. */
    fun noticeDescription(item: NoticeHistoryItem): CharSequence = application.getString(R.string.notice_info, item.createdBy ?: "",
        DateUtils.formatDate(item.createdAt, application.getString(R.string.date_format_Z_gmt), "dd MMM yyyy"))

    fun getPermissions(permission: String): Array<String> = arrayOf(permission)
}
