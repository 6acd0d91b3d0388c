/*
 * Runs four network calls for a course overview screen through the data manager: loading the
 * overview, loading course coupons, adding the course to a cart and recording a course purchase.
 * Each public call shows loading, builds its request body with the build helpers, keeps the
 * subscription in compositeDisposable and routes the result to a private success or error handler.
 * Every handler returns early when no view is attached and otherwise hides loading before updating
 * the view. Failed overview and purchase calls pack their inputs into a Bundle under a string tag,
 * so onRetryRequested can rebuild the same call; coupon and cart failures only show a message.
 */
package app.ui.onlineoverview.presenter

import android.os.Bundle
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.tarly.uthly.R
import app.data.DataManager
import app.utils.rx.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Generic over the view type V, so any OverviewView can drive it. mvpView, isViewAttached and
 * handleApiError are used here but not declared in this class.
 */
class OverviewPresenter<V : OverviewView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), OverviewContract<V> {

    // GraphQL query for the course price and claimed coupons, followed by a JS mapper for the response
    var overviewQuery: String =
        "query (\$token: String!, " +
                "\$courseId:String!, " +
                "\$primaryCourseId: String, " +
                "\$isBundlingCourse: Boolean) {\n " +
                "withAuth(token:\$token) {\n" +
                "user {\n" +
                "  coursePrice(courseIds: [\$courseId], " +
                "primaryCourseId: \$primaryCourseId, " +
                "isBundlingCourse: \$isBundlingCourse){\n   " +
                "id\n   " +
                "handlingFactor\n   " +
                "ifFeeHandledByTutor\n   " +
                "redeemableAmount\n   " +
                "discount\n   " +
                "price\n   " +
                "name\n  }\n  " +
                "student{\n     " +
                "hashCoupons : coupons(limit:1,offset: 0){\n       " +
                "id\n      }\n   }\n  " +
                "redeems(courseIds: [\$courseId], state: CLAIMED){ \n    " +
                "id\n   " +
                "coupon{\n     " +
                "id\n     " +
                "code\n     " +
                "name\n     " +
                "amount\n     " +
                "discountType\n     " +
                "couponType\n     " +
                "maxAmount\n     " +
                "totalLimit\n     " +
                "userLimit\n     " +
                "startDateTime\n     " +
                "endDateTime\n     " +
                "courseIds\n      " +
                "totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n      " +
                "redeemCount(notInState: REVERSED,isTotalCount: false)\n     " +
                "isApplicableToAllCourses\n    }\n   }\n " +
                "}}}\n" +
                "mapper<safejs-  \n" +
                "const hashCoupon = data.withAuth.user.student.hashCoupons" +
                ".length > 0;\n" +
                "const coupon = data.withAuth.user.redeems && " +
                "data.withAuth.user.redeems.length ? [data.withAuth.user." +
                "redeems[0].coupon] : null;\n" +
                "const redeemId = data.withAuth.user.redeems && " +
                "data.withAuth.user.redeems.length ? data.withAuth.user." +
                "redeems[0].id : null;\n" +
                "data = courseOverview" +
                "(coupon, data.withAuth.user.coursePrice, " +
                "0, " +
                "true, " +
                "hashCoupon);\n" +
                "if (redeemId) {\n" +
                "data.label.redeemId = redeemId ;\n" +
                "data.coupons[0].coupon.redeemId = redeemId }\n" +
                "-js>\n"

    /**
     * Unlike fetchCourseCoupons and addToCart, this does not check isViewAttached before
     * showLoading. courseId and isBundlingCourse go straight to the data manager rather than
     * through buildOverviewRequest. On failure both values reach onOverviewError, so a retry
     * repeats the same call.
     */
    override fun getOverview(courseId: Int, isBundlingCourse: Boolean) {
        mvpView.showLoading()
        // The request runs on the provider's io scheduler and the callbacks run on its ui
        // scheduler, which is where the handlers touch the view.
        compositeDisposable.add(
            dataManager.getOverview(
                dataManager.accessToken,
                courseId,
                isBundlingCourse
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { overview -> onOverviewLoaded(overview) }
                ) { throwable -> onOverviewError(courseId, isBundlingCourse, throwable) }
        )
    }

    /**
     * Sends the purchase record built by buildPurchaseRequest. setDefault and selectedStateKey are
     * not in the request body; they are carried to onPurchaseSucceeded, which decides whether to
     * store the chosen state. Every argument also goes to onPurchaseFailed, so the exact call can
     * be retried.
     */
    override fun purchaseCourse(
        orderId: String,
        razorpayTransactionId: String,
        totalAmount: Long,
        setDefault: Boolean,
        selectedState: String,
        selectedStateKey: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?
    ) {
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.buyCourse(
                dataManager.accessToken,
                buildPurchaseRequest(
                    orderId,
                    razorpayTransactionId,
                    totalAmount,
                    selectedState,
                    isCouponApplied,
                    redemptionId,
                    couponCode
                )
            ).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { response ->
                        onPurchaseSucceeded(
                            setDefault,
                            selectedStateKey,
                            selectedState,
                            response
                        )
                    }
                ) { throwable ->
                    onPurchaseFailed(
                        orderId,
                        razorpayTransactionId,
                        totalAmount,
                        setDefault,
                        selectedState,
                        selectedStateKey,
                        isCouponApplied,
                        redemptionId,
                        couponCode,
                        throwable
                    )
                })
    }

    private fun onPurchaseSucceeded(
        setDefault: Boolean,
        selectedStateKey: String?,
        selectedState: String,
        response: BaseResponseModel
    ) {
        if (!isViewAttached) {
            return
        }
        mvpView.hideLoading()
        // The selected state key and name are stored only when setDefault is true, and this
        // happens before the view is told the purchase completed.
        if (setDefault) {
            dataManager.setSelectedState(selectedStateKey, selectedState)
        }
        mvpView.onPurchaseComplete()
    }

    private fun onPurchaseFailed(
        orderId: String,
        paymentTransactionId: String,
        totalAmount: Long,
        setDefault: Boolean,
        selectedState: String,
        selectedStateKey: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,
        throwable: Throwable
    ) {
        if (!isViewAttached) {
            return
        }
        mvpView.hideLoading()
        // Each key written here is read back by the API_PURCHASE_COURSE branch of
        // onRetryRequested, so the names must match on both sides. Nullable values such as
        // selectedStateKey, redemptionId and couponCode are stored as null and come back as null.
        val args = Bundle()
        args.putString("PARAM_ORDER_ID", orderId)
        args.putString("PARAM_TRANSACTION_ID", paymentTransactionId)
        args.putLong("PARAM_AMOUNT", totalAmount)
        args.putBoolean("PARAM_SET_DEF", setDefault)
        args.putString("PARAM_SELECTED_STATE_NAME", selectedState)
        args.putString("PARAM_SELECTED_STATE_KEY", selectedStateKey)
        args.putInt("PARAM_IS_COUPON_APPLIED", isCouponApplied)
        args.putString("PARAM_REDEMPTION_ID", redemptionId)
        args.putString("PARAM_COUPON_CODE", couponCode)
        // A throwable that is not a RetrofitException reaches handleApiError as null, still with
        // the retry bundle and tag.
        handleApiError(throwable as? RetrofitException, args, "API_PURCHASE_COURSE")
    }

    /**
     * The body is the GraphQL query plus variables from buildOverviewRequest. No separate access
     * token is passed, because the token travels inside the variables.
     */
    override fun fetchCourseCoupons(courseId: Int) {
        if (!isViewAttached) {
            return
        }
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.getCourseCoupons(
                buildOverviewRequest(
                    courseId
                )
            ).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { userCourseAvailCouponModel ->
                        onCouponsLoaded(
                            userCourseAvailCouponModel
                        )
                    }
                ) { throwable -> onCouponsError(throwable) })
    }

    override fun addToCart(
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        orderId: String?
    ) {
        // With no view attached, it returns before showing loading or sending anything.
        if (!isViewAttached) {
            return
        }
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.editCourse(
                dataManager.accessToken,
                buildAddToCartRequest(
                    courseId,
                    redemptionId,
                    currentAmount,
                    couponCode,
                    isCouponApplied,
                    orderId
                )
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    onCartAdded(
                        response
                    )
                }) { throwable -> onCartError(throwable) })
    }

    /**
     * Rebuilds a failed call from the Bundle saved by its error handler; a null args or any tag
     * other than the two handled here does nothing. For a purchase, missing string keys fall back
     * to an empty string for order id, transaction id and state name. Amount and coupon flag fall
     * back to 0 through the getLong and getInt defaults.
     */
    override fun onRetryRequested(args: Bundle?, tag: String?) {
        when (tag) {
            "API_GET_OVERVIEW" -> {
                if (args != null) getOverview(args.getInt("PARAM_COURSE_ID"), args.getBoolean("PARAM_IS_BUNDLING_COURSE"))
            }
            "API_PURCHASE_COURSE" -> {
                if (args != null) {
                    val orderId = args.getString(
                        "PARAM_ORDER_ID", ""
                    )
                    val paymentTransactionId = args.getString(
                        "PARAM_TRANSACTION_ID", ""
                    )
                    val totalAmount = args.getLong(
                        "PARAM_AMOUNT"
                    )
                    val setDefault = args.getBoolean("PARAM_SET_DEF")
                    val selectedState = args.getString(
                        "PARAM_SELECTED_STATE_NAME", ""
                    )
                    val selectedStateKey = args.getString(
                        "PARAM_SELECTED_STATE_KEY"
                    )
                    val isCouponApplied = args.getInt(
                        "PARAM_IS_COUPON_APPLIED"
                    )
                    val redemptionId = args.getString(
                        "PARAM_REDEMPTION_ID"
                    )
                    val couponCode = args.getString(
                        "PARAM_COUPON_CODE"
                    )
                    purchaseCourse(
                        orderId, paymentTransactionId, totalAmount, setDefault, selectedState,
                        selectedStateKey, isCouponApplied, redemptionId, couponCode
                    )
                }
            }
        }
    }

    private fun onOverviewLoaded(coursesOverview: GetOverviewModel) {
        if (!isViewAttached) {
            return
        }
        mvpView.hideLoading()
        // The view receives only the overviewModel part of the response, together with
        // overviewStates read from the data manager at this moment.
        mvpView.showOverview(coursesOverview.overviewModel, dataManager.overviewStates)
    }

    private fun onOverviewError(courseId: Int, isBundlingCourse: Boolean, throwable: Throwable) {
        if (!isViewAttached) {
            return
        }
        mvpView.hideLoading()
        val error: RetrofitException? = throwable as? RetrofitException
        // A 406 is dropped with no retry and no message. Any other status, or a throwable that is
        // not a RetrofitException (error is null), goes to handleApiError with the course id kept for
        // retry.
        if (error?.statusCode != 406) {
            // onRetryRequested reads these back for the "API_GET_OVERVIEW" tag.
            val args = Bundle()
            args.putInt("PARAM_COURSE_ID", courseId)
            args.putBoolean("PARAM_IS_BUNDLING_COURSE", isBundlingCourse)
            handleApiError(
                error,
                args, "API_GET_OVERVIEW"
            )
        }
    }

    private fun onCouponsLoaded(userCourseAvailCouponModel: CourseCouponsModel?) {
        if (!isViewAttached) {
            return
        }
        mvpView.hideLoading()
        // If the model and its errors list are present, only the first error's message is
        // considered. A null message becomes the text null and, like a literal null in any letter
        // case, shows nothing. In this branch showCoupons is not called at all.
        userCourseAvailCouponModel?.errors?.run {
            val messageError = get(0).message ?: "null"
            if (!messageError.equals("null", ignoreCase = true)) {
                mvpView.showError(messageError)
            }
        } ?: kotlin.run {
            // Reached only when the model or its errors list is null, so a null model is passed to
            // showCoupons as null.
            mvpView.showCoupons(userCourseAvailCouponModel)
        }
    }

    private fun onCouponsError(throwable: Throwable) {
        if (!isViewAttached) {
            return
        }
        mvpView.hideLoading()
        // The throwable is not inspected; every coupon failure shows the same generic string
        // resource.
        mvpView.showMessage(ClassplusApplication.instance.getString(R.string.something_went_wrong))
    }

    private fun onCartAdded(response: CartResponseModel) {
        if (!isViewAttached) {
            return
        }
        mvpView.hideLoading()
        // Only the order id from the cart response data is passed to the view.
        mvpView.showCartOrder(response.data.orderId)
    }

    private fun onCartError(throwable: Throwable?) {
        if (!isViewAttached) {
            return
        }
        mvpView.hideLoading()
        // A throwable that is not a RetrofitException gives showError a null message.
        mvpView.showError((throwable as? RetrofitException)?.errorMessage)
    }

    /**
     * Produces the GraphQL body with a query field and a variables object. For one course, the
     * query asks for its price fields, whether the student has at least one coupon (limit 1) and
     * redeems in the CLAIMED state. Its mapper script takes the first redeem's coupon and id and
     * passes them with the price to courseOverview. When a redeem id exists, the script copies it
     * into the result's label and first coupon.
     */
    fun buildOverviewRequest(courseId: Int): JsonObject {
        val promocodeQuery = JsonObject()
        promocodeQuery.addProperty(
            "query",
            overviewQuery
        )
        promocodeQuery.add(
            "variables",
            buildOverviewVariables(courseId)
        )
        return promocodeQuery
    }

    /**
     * Example: courseId 42 gives the data manager's token, courseId "42", primaryCourseId "42" and
     * isBundlingCourse false. The id is sent as a string because the query declares both ids as
     * String, and the same id fills both slots.
     */
    fun buildOverviewVariables(courseId: Int): JsonObject {
        val builder = JsonObject()
        builder.addProperty("token", dataManager.accessToken)
        builder.addProperty("courseId", courseId.toString())
        builder.addProperty("primaryCourseId", courseId.toString())
        builder.addProperty(
            "isBundlingCourse",
            false
        )
        return builder
    }

    /**
     * Returns a one-element array, so courseId 42 becomes [42] and the cart request names exactly
     * one course.
     */
    fun buildCourseListParams(courseId: Int): JsonArray {
        val builder = JsonArray()
        builder.add(courseId)
        return builder
    }

    fun buildPurchaseRequest(
        orderId: String?,
        paymentTransactionId: String?,
        totalAmount: Long,
        state: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?
    ): JsonObject {
        // Gson's addProperty writes a null String as a JSON null, so missing order, transaction,
        // state, redemption or coupon values are sent as null fields rather than left out.
        val builder = JsonObject()
        builder.addProperty("orderId", orderId)
        builder.addProperty("paymentTransactionId", paymentTransactionId)
        builder.addProperty("totalAmount", totalAmount)
        builder.addProperty("state", state)
        builder.addProperty("isCouponApplied", isCouponApplied)
        builder.addProperty("redemptionId", redemptionId)
        builder.addProperty("couponCode", couponCode)
        return builder
    }

    fun buildAddToCartRequest(
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        orderId: String?
    ): JsonObject {
        // Example: courseId 42 with no coupon and a null orderId yields courseList [42].
        // redemptionId, currentAmount, couponCode and orderId are sent as nulls, and
        // isCouponApplied is sent as given.
        val builder = JsonObject()
        builder.add(
            "courseList",
            buildCourseListParams(courseId)
        )
        builder.addProperty("redemptionId", redemptionId)
        builder.addProperty("currentAmount", currentAmount)
        builder.addProperty("couponCode", couponCode)
        builder.addProperty("isCouponApplied", isCouponApplied)
        builder.addProperty("orderId", orderId)
        return builder
    }

    companion object
}
