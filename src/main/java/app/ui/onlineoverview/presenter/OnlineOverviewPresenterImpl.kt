/*
 * Presenter for a course overview screen that sends course status, featured, shared-permission,
 * delete, purchase and order-update requests through DataManager, and fetches batch tabs and
 * survey or deeplink data. Every request runs on the io scheduler, delivers on the ui scheduler,
 * and is held in the shared CompositeDisposable so it can be disposed with the presenter. Each
 * callback checks isViewAttached again before touching mvpView. Most failure paths store the
 * call's arguments in a Bundle under a tag for handleApiError, and retryApiCall later reads that
 * tag and Bundle to call the same method again. Request bodies are Gson JsonObjects built by the
 * helper builders.
 */
package app.ui.onlineoverview.presenter

import android.content.Context
import android.os.Bundle

import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.videostore.overview.ResellPermissionModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.tarly.uthly.R

import app.ui.common.CommonUtils
import app.data.DataManager
import app.utils.rx.SchedulerProvider
import app.ui.datepicker.DeeplinkHandler

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.util.ArrayList

import javax.inject.Inject

/**
 * Injected dependencies go straight to BasePresenter; dataManager, schedulerProvider,
 * compositeDisposable, mvpView, isViewAttached and handleApiError are inherited members used
 * throughout. V is bound to OnlineOverviewView so every view callback used here is available.
 */
class OnlineOverviewPresenterImpl<V : OnlineOverviewView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable

) : BasePresenter<V>(
    dataManager,
    schedulerProvider,
    compositeDisposable
), OnlineOverviewPresenter<V> {

    override fun updateCourseStatus(courseId: Int, status: Int) {
        // Returning before showLoading means a detached view gets neither a spinner nor a request.
        if (!isViewAttached) return
        mvpView.showLoading()

        compositeDisposable.add(
            dataManager.changeCourseStatus(dataManager.getAccessToken(), buildStatusParams(courseId, status))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    // The response can arrive after the view is detached; every callback checks
                    // again before touching the mvpView.
                    if (!isViewAttached) return@subscribe
                    mvpView.hideLoading()
                    mvpView.showMessage(it.getMessage())
                    // let returns the result of openPublishModal, so the run branch below runs
                    // when publishUnpublishModel is null, or when that result is null.
                    it.publishUnpublishModel?.let {
                        // With a publish model the view opens a modal driven by isOpenModal and is
                        // not refreshed here.
                        mvpView.openPublishModal(it.isOpenModal)
                    }
                    ?: kotlin.run {
                        mvpView.refresh()
                    }
                }, { it: Throwable? ->
                    if (!isViewAttached) return@subscribe
                    mvpView.hideLoading()
                    val exception: RetrofitException? = it as? RetrofitException
                    // A 406 response is left unhandled: loading is hidden but no error is shown
                    // and no retry is offered. Any other failure, including a non-Retrofit one
                    // passed on as null, goes to handleApiError with enough parameters to replay the
                    // call.
                    if (exception == null ||exception.statusCode != 406) {
                        handleApiError(exception, Bundle().apply {
                            putInt("PARAM_COURSE_ID", courseId)
                            putInt("PARAM_STATUS", status)
                        }, "API_UPDATE_COURSE_STATUS")


                    }
                })
        )
    }

    companion object {
        /**
         * Kept in the companion so it needs no presenter instance; courseId 12 with status 1 gives
         * {"courseId":12,"status":1}, which both the status and featured endpoints receive.
         */
        fun buildStatusParams(courseId: Int, status: Int): JsonObject = JsonObject().apply {
            addProperty("courseId", courseId)
            addProperty("status", status)
        }
    }

    /**
     * Sends the same body as updateCourseStatus to the feature endpoint; success always ends in a
     * dialog and a refresh.
     */
    override fun markFeatured(courseId: Int, status: Int) {
        compositeDisposable.add(
            dataManager.featureCourse(dataManager.getAccessToken(), buildStatusParams(courseId, status))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached) return@subscribe
                    mvpView.hideLoading()
                    // The dialog's button label is read from the view's own Context, so this needs
                    // a live view, which the check above ensures.
                    mvpView.showMessageDialog(it.getMessage(), mvpView.getViewContext().getString(R.string.okay))
                    mvpView.refresh()
                }, { it: Throwable? ->
                    if (!isViewAttached) return@subscribe
                    mvpView.hideLoading()
                    val exception: RetrofitException? = it as? RetrofitException
                    // Same rule as in updateCourseStatus: a 406 is dropped, and anything else is
                    // stored with its arguments for retry.
                    if (exception == null ||exception.statusCode != 406) {
                        handleApiError(exception, Bundle().apply {
                            putInt("PARAM_COURSE_ID", courseId)
                            putInt("PARAM_STATUS", status)
                        }, "API_MARK_FEATURED")


                    }
                })
        )
    }


    /**
     * Sends the permission list as one flat JSON object against the course id, then refreshes the
     * view on success.
     */
    override fun updateSharedPermissions(courseId: Int, sharedPermissions: ArrayList<ResellPermissionModel>) {
        if (!isViewAttached) return
        mvpView.showLoading()

        compositeDisposable.add(
            dataManager.updateSharedPerm(dataManager.getAccessToken(), courseId, buildSharedPermParams(sharedPermissions))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached) return@subscribe
                    mvpView.hideLoading()
                    mvpView.showMessage(it.message)
                    mvpView.refresh()
                }, { it: Throwable? ->
                    if (!isViewAttached) return@subscribe
                    mvpView.hideLoading()
                    val exception: RetrofitException? = it as? RetrofitException
                    if (exception == null ||exception.statusCode != 406) {
                        handleApiError(exception, Bundle().apply {
                            putInt("PARAM_COURSE_ID", courseId)
                            // Stored as a Parcelable list so retryApiCall can read back the same
                            // models under this key.
                            putParcelableArrayList("PARAM_SHARED_PERM", sharedPermissions)
                        }, "API_UPDATE_SHARED_PERM")


                    }
                })
        )

    }

    /**
     * Each model becomes one member named by its key; keys "a" with status 1 and "b" with status 0
     * give {"a":1,"b":0}. An empty list gives {}, and a repeated key keeps the last status, since
     * JsonObject replaces an existing member.
     */
    fun buildSharedPermParams(sharedPermissions: ArrayList<ResellPermissionModel>): JsonObject = JsonObject().apply {
        sharedPermissions.forEach {
            addProperty(it.key, it.status)
        }
    }

    /**
     * On success the view is told the course is gone through onCourseDeleted rather than being
     * refreshed.
     */
    override fun deleteCourse(courseId: Int) {
        if (!isViewAttached) return
        mvpView.showLoading()

        compositeDisposable.add(
            dataManager.removeCourse(dataManager.getAccessToken(), courseId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached) return@subscribe
                    mvpView.hideLoading()
                    mvpView.showMessage(it.getMessage())
                    mvpView.onCourseDeleted()
                }, { it: Throwable? ->
                    if (!isViewAttached) return@subscribe
                    mvpView.hideLoading()
                    val exception: RetrofitException? = it as? RetrofitException
                    if (exception == null ||exception.statusCode != 406) {
                        handleApiError(exception, Bundle().apply {
                            putInt("PARAM_COURSE_ID", courseId)
                        }, "API_DEL_COURSE")


                    }
                })
        )
    }

    /**
     * No attach check before showLoading, so the view must be attached when this is called.
     * Failures here are always passed to handleApiError, 406 included.
     */
    override fun purchaseCourse(orderId: String, razorpayTransactionId: String, amount: Long, setDefault: Boolean, selectedState: String, selectedStateKey: String?, isCouponApplied: Int, redemptionId: String?, couponCode: String?) {
        mvpView.showLoading()

        compositeDisposable.add(
            dataManager.buyCourse(dataManager.getAccessToken(), buildPurchaseParams(orderId, razorpayTransactionId, amount, selectedState, isCouponApplied, redemptionId, couponCode))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached) return@subscribe
                    mvpView.hideLoading()
                    // The state is saved as the default only after the purchase succeeds and only
                    // if setDefault was asked for; the key may be null.
                    if (setDefault) dataManager.setSelectedState(selectedStateKey, selectedState)
                    mvpView.onPurchaseComplete()
                }, { it: Throwable? ->
                    if (!isViewAttached) return@subscribe
                    mvpView.hideLoading()
                    // Any Throwable that is not a RetrofitException reaches handleApiError as
                    // null.
                    handleApiError(it as? RetrofitException, Bundle().apply {
                        putString("PARAM_ORDER_ID", orderId)
                        putString("PARAM_TRANSACTION_ID", razorpayTransactionId)
                        putLong("PARAM_AMOUNT", amount)
                        putBoolean("PARAM_SET_DEF", setDefault)
                        putString("PARAM_SELECTED_STATE_NAME", selectedState)
                        putString("PARAM_SELECTED_STATE_KEY", selectedStateKey)
                        putInt("PARAM_IS_COUPON_APPLIED", isCouponApplied)
                        putString("PARAM_REDEMPTION_ID", redemptionId)
                        putString("PARAM_COUPON_CODE", couponCode)
                    }, "API_PURCHASE_COURSE")
                })
        )


    }

    /**
     * Nullable redemptionId and couponCode are still added, as JSON null members, when they are
     * null.
     */
    fun buildPurchaseParams(orderId: String, transactionId: String, amount: Long, selectedState: String, isCouponApplied: Int, redemptionId: String?, couponCode: String?): JsonObject = JsonObject().apply {
        addProperty("orderId", orderId)
        addProperty("paymentTransactionId", transactionId)
        addProperty("totalAmount", amount)
        addProperty("state", selectedState)
        addProperty("isCouponApplied", isCouponApplied)
        addProperty("redemptionId", redemptionId)
        addProperty("couponCode", couponCode)
    }

    /**
     * Each tag below must match a tag passed to handleApiError in this class, and each bundle key
     * must match what that method stored; an unmatched tag is silently ignored. Bundle getters
     * fall back to 0, false or the given default when a key is absent.
     */
    override fun retryApiCall(bundle: Bundle?, tag: String?) {
        // Without both a bundle and a tag there is nothing to replay.
        if (bundle == null || tag == null) return

        // Each branch reads the keys its method stored; missing strings fall back to "" where a
        // default is given and to null otherwise.
        when (tag) {
            "API_UPDATE_COURSE_STATUS" -> updateCourseStatus(bundle.getInt("PARAM_COURSE_ID"), bundle.getInt("PARAM_STATUS"))
            "API_DEL_COURSE"->deleteCourse(bundle.getInt("PARAM_COURSE_ID"))
            "API_MARK_FEATURED"->markFeatured(bundle.getInt("PARAM_COURSE_ID"), bundle.getInt("PARAM_STATUS"))
            "API_UPDATE_SHARED_PERM"->updateSharedPermissions(bundle.getInt("PARAM_COURSE_ID"), bundle.getParcelableArrayList<ResellPermissionModel>("PARAM_SHARED_PERM") as ArrayList<ResellPermissionModel>)
            "API_PURCHASE_COURSE"->purchaseCourse(bundle.getString("PARAM_ORDER_ID", ""), bundle.getString("PARAM_TRANSACTION_ID", ""),
                bundle.getLong("PARAM_AMOUNT"), bundle.getBoolean("PARAM_SET_DEF"), bundle.getString("PARAM_SELECTED_STATE_NAME", ""),
                bundle.getString("PARAM_SELECTED_STATE_KEY"),bundle.getInt("PARAM_IS_COUPON_APPLIED"),
                bundle.getString("PARAM_REDEMPTION_ID"),bundle.getString("PARAM_COUPON_CODE"))
            "API_GET_BATCH_TAB"->getBatchTab(bundle.getInt("PARAM_COURSE_ID"))
            "API_GET_BATCH_TAB_ORDER"->getBatchTabOrder(bundle.getString("PARAM_BATCH_CODE", ""))

        }
    }

    /**
     * Creates or updates an order for one course; on success the order id from the response data
     * goes to onOrderCreated.
     */
    override fun updateCourse(courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, orderId: String?, deliveryAddressId: Int?) {
        if (!isViewAttached) return
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.editCourse(
                dataManager.getAccessToken(),
                buildCourseUpdateParams(
                    courseId,
                    redemptionId,
                    currentAmount,
                    couponCode,
                    isCouponApplied,
                    orderId,
                    deliveryAddressId = deliveryAddressId
                )
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ result ->
                    if (!isViewAttached) return@subscribe
                    mvpView.hideLoading()
                    mvpView.onOrderCreated(result.getData().getOrderId())
                },

                    { err ->
                        if (!isViewAttached) return@subscribe
                        mvpView.hideLoading()
                        // Errors are shown directly with no retry stored; a non-Retrofit failure
                        // passes a null message to showMessage.
                        mvpView.showMessage((err as? RetrofitException)?.errorMessage)
                    })
        )
    }

    /**
     * courseId 7 becomes "courseList":[7]. Other nullable fields are always written, as JSON null
     * when absent.
     */
    fun buildCourseUpdateParams(
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        orderId: String?,
        deliveryAddressId: Int?
    ): JsonObject = JsonObject().apply {
        add("courseList", buildCourseListParams(courseId))
        addProperty("redemptionId", redemptionId)
        addProperty("currentAmount", currentAmount)
        addProperty("couponCode", couponCode)
        addProperty("isCouponApplied", isCouponApplied)
        addProperty("orderId", orderId)
        // deliveryAddressId is the only field left out entirely, added only when
        // CommonUtils.isNotNull accepts it.
        if (CommonUtils.isNotNull(deliveryAddressId))
            addProperty("deliveryAddressId", deliveryAddressId)
    }

    /**
     * The endpoint takes a list of course ids, so the single id is wrapped in a one-element array.
     */
    fun buildCourseListParams(courseId: Int): JsonArray = JsonArray().apply {
        add(courseId)
    }

    /**
     * Fetches the batch tab data for a course and hands the whole response to setBatchTabs.
     */
    override fun getBatchTab(courseId: Int) {
        if (!isViewAttached) return
        compositeDisposable.add(dataManager.fetchBatchTab(dataManager.getAccessToken(), courseId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { batchTabResponse ->
                    if (!isViewAttached) return@subscribe
                    mvpView.hideLoading()
                    mvpView.setBatchTabs(batchTabResponse)
                },
                { err ->
                    if (!isViewAttached) return@subscribe
                    mvpView.hideLoading()
                    val exception: RetrofitException? = err as? RetrofitException
                    // Same rule as elsewhere: a 406 is dropped, and any other failure is stored
                    // under API_GET_BATCH_TAB with the course id.
                    if (exception == null ||exception.statusCode != 406) {
                        handleApiError(
                            exception,
                            Bundle().apply { putInt("PARAM_COURSE_ID", courseId) },
                            "API_GET_BATCH_TAB"
                        )
                    }
                }
            )
        )
    }

    /**
     * Calls showLoading with no attach check, so the view must be attached when this is called;
     * the batch code is replayed on retry.
     */
    override fun getBatchTabOrder(batchCode: String) {
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.fetchBatchTabOrder(dataManager.getAccessToken(), batchCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { batchTabsOrderSettings ->
                        if (!isViewAttached) return@subscribe
                        mvpView.hideLoading()
                        mvpView.setBatchTabOrder(batchTabsOrderSettings)
                    },
                    { err ->
                        if (!isViewAttached) return@subscribe
                        mvpView.hideLoading()
                        val exception: RetrofitException? = err as? RetrofitException
                        if (exception == null ||exception.statusCode != 406) {
                            handleApiError(
                                exception,
                                Bundle().apply { putString("PARAM_BATCH_CODE", batchCode) },
                                "API_GET_BATCH_TAB_ORDER"
                            )
                        }
                    }
                )
        )
    }

    /**
     * The organization code comes from getOrganizationDetails through a safe call, so it may be
     * sent as null. The response's data.type selects the branch: above 0 opens a deeplink, 0 opens
     * a survey, and a negative type does nothing.
     */
    override fun showSurvey(context: Context, screenParam: String) {
        compositeDisposable.add(
            dataManager.fetchSurveyHash(dataManager.getAccessToken(), getOrganizationDetails()?.orgCode, "COURSE_DETAILS", screenParam)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(Consumer {
                    if (!isViewAttached) return@Consumer
                    if (it.data != null) {
                        try {
                            if (it.data.type > 0) {
                                // The application-wide flag allows at most one deeplink while it
                                // stays false, and it is cleared before the hash check below, so
                                // even a skipped deeplink uses up that chance.
                                if (ClassplusApplication.canShowDeeplink) {
                                    ClassplusApplication.canShowDeeplink = false
                                    // A type-1 deeplink whose hash equals the one saved in slot 3
                                    // has already been handled and is skipped; any other positive
                                    // type is always opened.
                                    if (it.data.type == 1 && dataManager.getDeeplinkHashByType(3) == it.data.deeplinkHash) return@Consumer
                                    // The hash is saved before the deeplink is opened, so the next
                                    // type-1 response with the same hash is skipped.
                                    dataManager.saveDeeplinkHash(it.data.deeplinkHash, 3)
                                    DeeplinkHandler.handle(context, it.data.deeplink, dataManager.getUserType())
                                }

                            } else if (it.data.type == 0) {
                                // Type 0 carries a survey hash that the view opens itself.
                                mvpView.openSurvey(it.data.surveyHash)
                            }
                        } catch (e: Exception) {
                            // Any exception from the branches above is printed and dropped, so a
                            // bad payload never reaches the error consumer.
                            e.printStackTrace()
                        }
                    }
                }, Consumer { err ->
                    if (!isViewAttached) return@Consumer
                }))
    }
}
