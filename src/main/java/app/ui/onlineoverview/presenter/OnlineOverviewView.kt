package app.ui.onlineoverview.presenter

import android.content.Context
import co.classplus.app.ui.base.MvpView
import com.google.gson.JsonObject

/**
 * The course screen's host as OnlineOverviewPresenterImpl reports to it: the owner's course actions,
 * the order and purchase of the course, its batch tabs and the survey.
 */
interface OnlineOverviewView : MvpView {
    fun showLoading()
    fun hideLoading()
    fun showMessage(message: String?)
    fun openPublishModal(isOpenModal: Boolean?)
    fun refresh()
    /**
     * The message may be null, but the button text is always given.
     */
    fun showMessageDialog(message: String?, buttonText: String)
    fun getViewContext(): Context
    fun onCourseDeleted()
    fun onPurchaseComplete()
    /**
     * The order id may be null.
     */
    fun onOrderCreated(orderId: String?)
    /**
     * Tabs and their order come as raw JSON, not as models.
     */
    fun setBatchTabs(batchTabs: JsonObject)
    fun setBatchTabOrder(batchTabOrder: JsonObject)
    fun openSurvey(surveyHash: String?)
}
