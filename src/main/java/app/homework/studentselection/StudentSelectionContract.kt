package app.homework.studentselection

import co.classplus.app.ui.base.MvpPresenter

/**
 * The student selection presenter as its screen sees it: paging through students and the bulk approve.
 */
interface StudentSelectionContract<V : StudentSelectionView> : MvpPresenter<V> {
    fun loadStudents(batch: String, isFromSearch: Boolean, search: String?)
    fun loadSubmittedStudents(hwId: Int, isFromSearch: Boolean, search: String?)
    fun isLoading(): Boolean
    fun hasMoreStudents(): Boolean
    /**
     * The selection is sent as both id lists plus the all-selected flag. sendSms is an Int flag,
     * not a Boolean.
     */
    fun bulkApprove(hwId: Int, selectedIds: ArrayList<Int>, unselectedIds: ArrayList<Int>, allSelected: Boolean, sendSms: Int)
}
