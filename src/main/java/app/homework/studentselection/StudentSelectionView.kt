package app.homework.studentselection

import co.classplus.app.data.model.base.StudentBaseModel
import co.classplus.app.data.model.homework.AssignmentStudentModel
import co.classplus.app.ui.base.MvpView

/**
 * A screen that lists students to choose from: a batch's students, or a homework's submitted students.
 */
interface StudentSelectionView : MvpView {
    fun showProgress()
    fun hideProgress()
    fun showError(messageRes: Int)
    fun populateStudents(isFromSearch: Boolean, students: ArrayList<StudentBaseModel>)
    /**
     * data may be null, unlike the list passed to populateStudents.
     */
    fun populateSubmittedStudents(isFromSearch: Boolean, data: AssignmentStudentModel.Data?)
    fun onBulkApproved()
}
