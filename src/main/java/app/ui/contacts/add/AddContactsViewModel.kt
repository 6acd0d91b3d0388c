/*
 * Sends contacts, each a name and a mobile number, to the server as students, faculty, caretakers
 * or a parent, and reports each outcome through one LiveData. Every add method posts a loading
 * state and builds a JSON body with one of the build methods. It then calls the matching
 * DataManager endpoint on the io scheduler and handles the reply on the ui scheduler. Success
 * handlers count the contacts the server rejected, show a message, post success and log an event.
 * Error handlers post an error and pass the original contacts in a Bundle, with an api tag, to the
 * shared error handler.
 */
package app.ui.contacts.add

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.data.DataManager
import app.ui.base.ApiErrorHandler
import app.ui.base.BaseViewModel
import app.ui.base.Resource
import app.ui.datepicker.AppConstants
import app.ui.datepicker.DateUtils
import app.utils.rx.SchedulerProvider
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.base.StudentBaseModel
import co.classplus.app.data.model.contact.ContactModel
import co.classplus.app.data.model.student.AddStudentErrorModel
import co.classplus.app.data.model.tutordashboard.AddFacultyContactsModel
import co.classplus.app.data.model.videostore.overview.faculty.FacultyAddedResponseModel
import co.classplus.app.data.model.videostore.overview.faculty.FacultyInvalidContactsModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.tarly.uthly.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Implements ApiErrorHandler by handing every error to baseHelper. Every subscription made here is
 * added to the injected compositeDisposable.
 */
class AddContactsViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider,
    val baseHelper: BaseViewModel
) : ViewModel(), ApiErrorHandler {
    /**
     * One stream shared by all add operations. Only loading, success with null data, error or
     * failure are posted to it, so an observer cannot tell which operation a state came from.
     * postValue lets the handlers post from any thread.
     */
    private val result = MutableLiveData<Resource<ArrayList<StudentBaseModel>>>()
    /**
     * Read by every add method when it builds a body. It is sent as a field in caretaker and
     * parent bodies and passed to the formatter for student and faculty bodies.
     */
    var countryCode: String? = null
    /**
     * Passed as-is to the student and faculty batch endpoints. It may still be null when those are
     * called.
     */
    var batchId: String? = null
    /**
     * Replaced only by a faculty-batch reply that carries an error object; it falls back to an
     * empty list when that object has no co-owner data.
     */
    var coowners: ArrayList<NameId> = ArrayList()

    /**
     * A name keeps only ASCII letters, digits and spaces, and a mobile keeps only digits. For
     * example, "+91 98765-43210" becomes "919876543210". An empty list still yields
     * {"studentContacts": []}.
     */
    fun buildStudentContactsBody(contacts: ArrayList<co.classplus.app.data.model.contact.ContactModel>, countryCode: String?): JsonObject {
        val jsonObjectBuilder = JsonObject()
        val jsonArrayBuilder = JsonArray()
        // The label lets return@_loop skip one contact like a continue. The contactBuilder already
        // holding the name is then discarded.
        contacts.forEach _loop@{ contactModel ->
            val contactBuilder = JsonObject()
            val cleanName = contactModel.name.replace(Regex("[^a-zA-Z0-9 ]"), "").trim { it <= ' ' }
            contactBuilder.addProperty("name", cleanName)
            val mobile = contactModel.mobile.replace(Regex("[^0-9]"), "").trim { it <= ' ' }
            var finalMobile = mobile
            // Fewer than 10 digits drops the contact. Exactly 10 digits gets "91" prepended
            // whatever countryCode is, so "9876543210" becomes "919876543210". Longer numbers pass
            // through as they are.
            if (mobile.length < 10) {
                return@_loop
            } else if (mobile.length == 10) {
                finalMobile = StringBuilder().apply {
                    append("91")
                    append(mobile)
                }.toString()
            }
            val ccm = DateUtils.formatMobileNumber(finalMobile, countryCode)
            // Only a 12-character formatted number is kept. A contact with any other length is
            // left out of the array without any message.
            if (ccm.length == 12) {
                contactBuilder.addProperty("mobile", ccm)
                jsonArrayBuilder.add(contactBuilder)
            }
        }
        jsonObjectBuilder.add("studentContacts", jsonArrayBuilder)
        return jsonObjectBuilder
    }

    /**
     * The body is built on the calling thread while the arguments are evaluated, before
     * subscribeOn takes effect. The unmodified contacts go to the error handler.
     */
    fun addStudentsToBatch(contacts: ArrayList<co.classplus.app.data.model.contact.ContactModel>) {
        result.postValue(Resource.loading())
        compositeDisposable.add(dataManager.addStudentContacts(dataManager.getAccessToken(), batchId, buildStudentContactsBody(contacts, countryCode))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({onAddStudentsSuccess(it)}) { onAddStudentsError(contacts,it) } )
    }

    /**
     * Same flow as the student call, but uses the faculty body and faculty batch endpoint, with
     * batchId as the target.
     */
    fun addFacultyToBatch(contacts: ArrayList<co.classplus.app.data.model.contact.ContactModel>) {
        result.postValue(Resource.loading())
        compositeDisposable.add(dataManager.addFacultyContactsToBatch(dataManager.getAccessToken(), batchId, buildFacultyContactsBody(contacts, countryCode))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    onAddFacultyBatchSuccess(it)

                }) { onAddFacultyBatchError(contacts,it)   })
    }
    /**
     * Targets a course by courseId instead of batchId. The error handler receives courseId so it
     * can be put into the Bundle.
     */
    fun addFacultyToCourse(contacts: ArrayList<co.classplus.app.data.model.contact.ContactModel>, courseId : Int) {
        result.postValue(Resource.loading())

        compositeDisposable.add(dataManager.addFacultyContactsToCourse(dataManager.getAccessToken(), courseId, buildFacultyContactsBody(contacts, countryCode))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    onAddFacultyCourseSuccess(it)
                }) { onAddFacultyCourseError(contacts,courseId, it) })
    }

    /**
     * Uses the caretaker body and the enquiry caretaker endpoint. No batch or course id is sent.
     */
    fun addCaretakersFromEnquiry(contacts: ArrayList<co.classplus.app.data.model.contact.ContactModel>) {
        result.postValue(Resource.loading())
        compositeDisposable.add(dataManager.addEnquiryCaretakerContacts(dataManager.getAccessToken(), buildCaretakerContactsBody(contacts, countryCode))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({onAddCaretakerEnquirySuccess(it)})
                {
                    onAddCaretakerEnquiryError(contacts,it)
                })

    }

    /**
     * Same body as the enquiry variant but a different endpoint. Its error handler posts failure
     * rather than error.
     */
    fun addCaretakersFromPayments(contacts: ArrayList<co.classplus.app.data.model.contact.ContactModel>) {
        result.postValue(Resource.loading())
        compositeDisposable.add(dataManager.addCaretakerContacts(dataManager.getAccessToken(), buildCaretakerContactsBody(contacts, countryCode))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({onAddCaretakerPaymentsSuccess(it)})
                {
                    onAddCaretakerPaymentsError(contacts,it)
                })

    }

    /**
     * Follows exactly the same cleaning, "91" prefix and 12-character rule as the student body.
     * Only the array key differs.
     */
    fun buildFacultyContactsBody(contacts: ArrayList<co.classplus.app.data.model.contact.ContactModel>, countryCode: String?): JsonObject {
        val jsonObjectBuilder = JsonObject()
        val jsonArrayBuilder = JsonArray()
        contacts.forEach _loop@{ contactModel ->
            val contactBuilder = JsonObject()
            val cleanName = contactModel.name.replace(Regex("[^a-zA-Z0-9 ]"), "").trim { it <= ' ' }
            contactBuilder.addProperty("name", cleanName)
            val mobile = contactModel.mobile.replace(Regex("[^0-9]"), "").trim { it <= ' ' }
            var finalMobile = mobile
            if (mobile.length < 10) {
                return@_loop
            } else if (mobile.length == 10) {
                finalMobile = StringBuilder().apply {
                    append("91")
                    append(mobile)
                }.toString()
            }
            val ccm = DateUtils.formatMobileNumber(finalMobile, countryCode)
            if (ccm.length == 12) {
                contactBuilder.addProperty("mobile", ccm)
                jsonArrayBuilder.add(contactBuilder)
            }
        }
        jsonObjectBuilder.add("tutorContacts", jsonArrayBuilder)
        return jsonObjectBuilder
    }
    /**
     * Unlike the student and faculty bodies, no contact is ever skipped, even one with an empty or
     * short mobile. Each entry nests countryCode and the mobile under "contact", and the array key
     * is also "tutorContacts".
     */
    fun buildCaretakerContactsBody(contacts: ArrayList<co.classplus.app.data.model.contact.ContactModel>, countryCode: String?): JsonObject {
        val jsonObjectBuilder = JsonObject()
        val jsonArrayBuilder = JsonArray()
        contacts.forEach { contactModel ->
            val contactBuilder = JsonObject()
            val cleanName = contactModel.name.replace(Regex("[^a-zA-Z0-9 ]"), "").trim { it <= ' ' }
            contactBuilder.addProperty("name", cleanName)

            val contact = JsonObject()
            contact.addProperty("countryCode", countryCode)
            var mobile = contactModel.mobile.replace(Regex("[^0-9]"), "").trim { it <= ' ' }.replace("+91","")

            // Numbers longer than 10 digits lose a leading "91", then a leading "0". For example,
            // "+91 098765 43210" becomes "9109876543210", then "09876543210", then "9876543210".
            // Numbers of 10 digits or fewer are sent unchanged.
            val finalMobile = if (mobile.length > 10) {
                if (mobile.startsWith("91"))
                    mobile = mobile.substring(2)
                if (mobile.startsWith("0"))
                    mobile = mobile.substring(1)
                 mobile
            } else {
                mobile
            }
            contact.addProperty("mobile", finalMobile)
            contactBuilder.add("contact", contact)

            jsonArrayBuilder.add(contactBuilder)
        }
        jsonObjectBuilder.add("tutorContacts", jsonArrayBuilder)
        return jsonObjectBuilder
    }
    /**
     * The contact may be null, in which case the name property is null. finalMobile first holds
     * the cleaned name, then is reused for the cleaned mobile.
     */
    fun buildParentContactBody(contactModel: co.classplus.app.data.model.contact.ContactModel?, countryCode: String?): JsonObject {
        val builder = JsonObject()
        var finalMobile = contactModel?.name?.replace(Regex("[^a-zA-Z0-9 ]"), "")?.trim { it <= ' ' }
        builder.addProperty("name", finalMobile)
         finalMobile = contactModel?.mobile?.replace(Regex("[^0-9]"), "")?.trim { it <= ' ' }


        // A mobile with fewer than 10 digits returns a body holding only the name, without
        // countryCode.
        if (finalMobile != null && finalMobile.length < 10) {
           return builder
        }
        // The formatter gets an empty country code here. countryCode is written separately below.
        finalMobile = DateUtils.formatMobileNumber(finalMobile, "")

        // Reduces the number to 10 national digits. For example, "919876543210" loses "91" and
        // "09876543210" loses "0", both giving "9876543210".
        if (finalMobile.length == 12) {
            if (finalMobile.startsWith("91")) {
                finalMobile = finalMobile.substring(2)
            }
        }
        if (finalMobile.length == 11) {
            if (finalMobile.startsWith("0")) {
                finalMobile = finalMobile.substring(1)
            }
        }
        // Any length other than 10 at this point leaves mobile out of the body, but the request is
        // still sent.
        if (finalMobile.length == 10) {
            builder.addProperty("mobile", finalMobile)
        }
        builder.addProperty("countryCode", countryCode)
        return builder
    }
    /**
     * The single contact and studentId both go to the error handler so it can place them in the
     * Bundle.
     */
    fun addParent(contactModel: co.classplus.app.data.model.contact.ContactModel?, studentId : Int) {
        result.postValue(Resource.loading())
        compositeDisposable.add(dataManager.addParentContact(dataManager.getAccessToken(), buildParentContactBody(contactModel, countryCode),studentId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ onAddParentSuccess(it) }) { onAddParentError(contactModel,studentId,it) })
    }


    /**
     * Exposes result read-only, so only this class can post states.
     */
    fun getResult(): LiveData<Resource<ArrayList<StudentBaseModel>>> {
        return result
    }

    /**
     * Forwards the name unchanged to AppConstants.trackEvent.
     */
    fun logEvent(eventName : String){
        AppConstants.trackEvent(eventName)
    }

    /**
     * Every error handler below routes through here with a Bundle and an api tag.
     */
    override fun handleError(retrofitException: RetrofitException?, bundle: Bundle?, api: String?) {
        baseHelper.handleError(retrofitException, bundle, api)
    }

    companion object

    /**
     * A null addFacultyError means no contact was rejected. Otherwise duplicates and invalid
     * contacts are merged only to count them; for example, 2 duplicates and 1 invalid give "3". If
     * both lists are empty, no message appears at all. Success is posted and the event logged in
     * every case.
     */
    private fun onAddFacultyBatchSuccess(it: AddFacultyContactsModel) {
        if (it.addFacultyError == null) {
            baseHelper.showMessage(resId = R.string.faculty_added_successfuly)
        } else {
            coowners = it.addFacultyError?.coownersDataAddedNow?: ArrayList()
            val notAdded = mutableListOf<Any>()
            it.addFacultyError?.apply {
                duplicateFaculty?.let {
                    if (it.size >0)
                        notAdded.addAll(it)
                }
                invalidContacts?.let {
                    if (it.size >0)
                        notAdded.addAll(it)
                }
            }

            if (notAdded.size>0) {
                baseHelper.publishMessage("${notAdded.size}", R.string.x_faculty_couldnt_added)
            }
        }
        result.postValue(Resource.success(null))
        logEvent("Faculty Added to Batch")
    }

    /**
     * Error is posted before handleError runs. A throwable that is not a RetrofitException reaches
     * the helper as null.
     */
    private fun onAddFacultyBatchError(contacts: ArrayList<ContactModel>, e: Throwable) {
        result.postValue(Resource.error(Exception("Error Occurred")))

        val bundle = Bundle()
        bundle.putParcelableArrayList("param_contact", contacts)
        handleError(e as? RetrofitException, bundle, "ADD_FACULTY_BATCH_CONTACTS_API")
    }
    /**
     * Same counting as the faculty batch reply, but over duplicateStudents and invalidContacts,
     * with a student-specific message.
     */
    private fun onAddStudentsSuccess(it: AddStudentErrorModel) {
        if (it.addStudentError == null) baseHelper.showMessage(resId = R.string.students_added_successfully) else {
            val notAdded = mutableListOf<Any>()
            it.addStudentError.apply {
                duplicateStudents?.let {
                    if (it.size >0)
                        notAdded.addAll(it)
                }
                invalidContacts?.let {
                    if (it.size >0)
                        notAdded.addAll(it)
                }
            }

            if (notAdded.size>0) {
                baseHelper.publishMessage("${notAdded.size}", R.string.contacts_could_not_be_added)
            }
        }
        result.postValue(Resource.success(null))
        logEvent("Student Add to Batch")
    }

    /**
     * Mirrors the faculty batch error handler. The contacts are stored under "param_contact" with
     * a student api tag.
     */
    private fun onAddStudentsError(
        contacts: ArrayList<ContactModel>,
        throwable: Throwable?
    ) {
        result.postValue(Resource.error(Exception("Error Occurred")))
        val bundle = Bundle()
        bundle.putParcelableArrayList("param_contact", contacts)
        handleError(throwable as? RetrofitException, bundle, "Add_Students_Contacts_API")
    }

    /**
     * Only invalidContactsList is counted here. A reply with a data model but no invalid contacts
     * shows neither message.
     */
    private fun onAddFacultyCourseSuccess(it: FacultyAddedResponseModel) {
        when {
            it.facultyAddedDataModel == null -> baseHelper.showMessage(resId = R.string.faculty_added_successfuly)
            else -> {
                val notAdded = arrayListOf<FacultyInvalidContactsModel>()
                it.facultyAddedDataModel?.invalidContactsList?.let { invalid ->
                    if (!invalid.isNullOrEmpty())
                        it.facultyAddedDataModel?.invalidContactsList?.let { notAdded.addAll(it) }
                }
                if (!notAdded.isNullOrEmpty()) {
                   baseHelper.publishMessage("${notAdded.size}", R.string.x_faculty_couldnt_added)
                }
            }
        }
        this.result.postValue(Resource.success(null))
        logEvent("Faculty Added to Course")
    }

    /**
     * Also stores courseId under "param_course_id", alongside the contacts.
     */
    private fun onAddFacultyCourseError(contacts: ArrayList<ContactModel>, courseId : Int,
        throwable: Throwable?
    ) {
        result.postValue(Resource.error(Exception("Error Occurred")))
        val bundle = Bundle()
        bundle.putParcelableArrayList("param_contact", contacts)
        bundle.putInt("param_course_id", courseId)
        handleError(throwable as? RetrofitException, bundle, "ADD_FACULTY_COURSE_CONTACTS_API")
    }
    /**
     * Reads the faculty error model, since both caretaker endpoints reply with
     * AddFacultyContactsModel. It logs two events after posting success.
     */
    private fun onAddCaretakerEnquirySuccess(it: AddFacultyContactsModel) {
        if (it.addFacultyError == null) baseHelper.showMessage(resId = R.string.caretaker_added_successfully) else {
            val notAdded = mutableListOf<Any>()
            it.addFacultyError?.apply {
                duplicateFaculty?.let {
                    if (it.size >0)
                        notAdded.addAll(it)
                }
                invalidContacts?.let {
                    if (it.size >0)
                        notAdded.addAll(it)
                }
            }

            if (notAdded.size>0) {
                baseHelper.publishMessage("${notAdded.size}", R.string.caretaker_could_not_added)
            }
        }
        result.postValue(Resource.success(null))
        logEvent("Student Add to Batch")
        logEvent("Add Caretaker from Contacts Enquiry")
    }

    /**
     * Same Bundle key as the other list handlers, with the enquiry caretaker api tag.
     */
    private fun onAddCaretakerEnquiryError(contacts: ArrayList<ContactModel>, throwable: Throwable?) {
        result.postValue(Resource.error(Exception("Error Occurred")))
        val bundle = Bundle()
        bundle.putParcelableArrayList("param_contact", contacts)
        handleError(throwable as? RetrofitException, bundle, "ADD_ENQUIRY_CARETAKER_FROM_CONTACTS_API")
    }
    /**
     * Same counting as the enquiry variant, but both events are logged before success is posted.
     */
    private fun onAddCaretakerPaymentsSuccess(it: AddFacultyContactsModel) {
        if (it.addFacultyError == null) baseHelper.showMessage(resId = R.string.caretaker_added_successfully) else {
            val notAdded = mutableListOf<Any>()
            it.addFacultyError?.apply {
                duplicateFaculty?.let {
                    if (it.size >0)
                        notAdded.addAll(it)
                }
                invalidContacts?.let {
                    if (it.size >0)
                        notAdded.addAll(it)
                }
            }

            if (notAdded.size>0) {
                baseHelper.publishMessage("${notAdded.size}", R.string.caretaker_could_not_added)
            }
        }
        logEvent("Student Add to Batch")
        logEvent("Add Caretaker from Contacts Payments")
        result.postValue(Resource.success(null))

    }

    /**
     * Posts Resource.failure wrapping an Error, unlike every other handler here. Observers of
     * result must handle that state too.
     */
    private fun onAddCaretakerPaymentsError(contacts: ArrayList<ContactModel>, throwable: Throwable?) {
        result.postValue(Resource.failure(Error("Error Occurred")))
        val bundle = Bundle()
        bundle.putParcelableArrayList("param_contact", contacts)
        handleError(throwable as? RetrofitException, bundle, "ADD_CARETAKER_FROM_CONTACTS_API")
    }

    /**
     * The response content is not inspected; any emitted reply counts as success.
     */
    private fun onAddParentSuccess(it: BaseResponseModel) {
        baseHelper.showMessage(resId = R.string.parent_added_successfully)
        result.postValue(Resource.success(null))
        logEvent("Parent Add")
    }

    /**
     * Stores the single contact with putParcelable under the same "param_contact" key, plus the
     * student id.
     */
    private fun onAddParentError(
        contactModel: co.classplus.app.data.model.contact.ContactModel?,
        studentId: Int,
        throwable: Throwable?
    ) {
        result.postValue(Resource.error(Exception("Error Occurred")))
        val bundle = Bundle()
        bundle.putParcelable("param_contact", contactModel)
        bundle.putInt("param_student_id", studentId)
        handleError(throwable as? RetrofitException, bundle, "Add_Parent_Contacts_API")
    }
}
