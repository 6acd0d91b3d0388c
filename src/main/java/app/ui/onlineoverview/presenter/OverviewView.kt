/*
 * Every method returns nothing, so the view only receives results; the overview and coupons models
 * may be null, while the states given with the overview may not.
 */
package app.ui.onlineoverview.presenter

import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.ui.base.MvpView

/**
 * A course overview as the other overview presenter reports to it.
 */
interface OverviewView : MvpView {
    fun showLoading()
    fun hideLoading()
    fun showOverview(overviewModel: GetOverviewModel.OverViewModel?, states: GetOverviewModel.States)
    fun onPurchaseComplete()
    fun showError(message: String?)
    fun showCoupons(couponsModel: CourseCouponsModel?)
    fun showMessage(message: String?)
    fun showCartOrder(orderId: String?)
}
