/*
 * Drives a course overview screen through an MVP view: the public methods start one RxJava request
 * through DataManager on the io scheduler, and a private on...Response or on...Error handler then
 * runs on the ui scheduler and updates the view. Every one of these handlers checks isViewAttached
 * again before it touches the view, because the view may have detached while the request was in
 * flight. Coupon lists and upcoming live sessions page through one shared set of offset, size,
 * loading and hasMore fields, which the view reads through isLoading and hasMoreItems. Coupon,
 * price, redeem and reverse calls send GraphQL bodies built from the query strings held as fields.
 * Overview, library, like and live-session calls send plain parameters instead. Failures passed to
 * handleApiError carry a bundle and an action name, and retryAction matches on that name to repeat
 * the call.
 */
package app.course.overview

import android.os.Bundle
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.liveClasses.CreateLiveSessionResponseModel
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.model.videostore.course.CourseListModel
import co.classplus.app.data.model.videostore.overview.CourseCouponApplyModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.LikeResponseModel
import co.classplus.app.data.model.videostore.overview.live.UpcomingListResponseModel
import co.classplus.app.data.model.videostore.overview.live.UpcomingLiveModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.tarly.uthly.R
import app.ui.datepicker.AppConstants
import app.ui.datepicker.Logger
import app.utils.rx.SchedulerProvider
import app.data.DataManager
import app.core.main.data.db.model.ContentItem
import app.main.core.ui.screens.common.toInt
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The dataManager, schedulerProvider and compositeDisposable given here go to BasePresenter. Every
 * request below is added to that compositeDisposable, so disposing it cancels whatever is still
 * running.
 */
class CourseOverviewPresenter<V : OverviewView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) :
    BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), OverviewPresenter<V> {

    /**
     * Paging state is shared by loadCoupons and loadUpcomingLive, so one offset counts pages for
     * whichever list was loaded last. Pass resetList = true when switching lists so the offset
     * starts again from zero.
     */
    private var pageOffset = 0
    /**
     * Serves as both the page limit sent to the server and the test for the end of a list: a
     * returned page shorter than this clears hasMore.
     */
    private var pageSize = 20
    /**
     * Set to true by loadCoupons and loadUpcomingLive when they start. onUpcomingResponse and
     * onUpcomingError set it back to false, and the view reads it through isLoading.
     */
    private var loading = false
    /**
     * Cleared when a page comes back shorter than pageSize. A full page sets it again, and so does
     * resetPaging.
     */
    private var hasMore = true

    /**
     * GraphQL text sent for tutors. It asks for the course price and for the tutor's coupons on
     * this course, paged by limit and offset, plus a one-item coupon probe whose non-empty result
     * the mapper block after the query turns into a has-coupons flag.
     */
    private var courseCouponsQuery = "query (\$token: String!, \$limit: Int, \$offset: Int ,\$courseId:String!) {\n withAuth(token:\$token) {\nuser {\n  coursePrice(courseIds : [\$courseId], primaryCourseId:\"\", isBundlingCourse: false){\n   name\n   id\n   ifFeeHandledByTutor\n   handlingFactor\n   redeemableAmount\n   discount\n   price\n  }\n  tutor {\n   id\n   hashCoupons : coupons(limit:1, offset:0){\n    id \n   }\n   coupons(limit:\$limit, offset:\$offset, courseIds:[\$courseId]) {\n     id\n     code\n     name\n     amount\n     discountType\n     couponType\n     maxAmount\n     totalLimit\n     userLimit\n     startDateTime\n     endDateTime\n     courseIds\n     isApplicableToAllCourses\n      totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n      redeemCount(notInState: REVERSED,isTotalCount: false)\n}}}}}\nmapper<safejs-  \nif (data) {\nconst hashCoupon = data.withAuth.user.tutor.hashCoupons.length > 0;\nconst totalCount = data[\"tutor_\"+data.withAuth.user.tutor.id+\"_coupons_total\"]\ndata = courseOverview(data.withAuth.user.tutor.coupons, data.withAuth.user.coursePrice, totalCount, false, hashCoupon,\"primaryCourseId\");\nif (data) {\ndata.totalCount = totalCount; }}\n-js>\n"
    /**
     * Student counterpart of the coupon query. It pages the student's coupons for the course and
     * reads the count of coupons not visible to the student and the student's claimed redemptions;
     * its mapper takes the first redemption, if there is one, as the applied coupon.
     */
    private var studentCouponsQuery = "query (\$token: String!, \$limit: Int, \$offset: Int ,\$courseId:String) {\n withAuth(token:\$token) {\nuser {\n  id\n  student {\n   id\n   inVisibleCouponCount(courseId: \$courseId)\n   coupons(limit:\$limit, offset:\$offset, courseIds:[\$courseId]) {\n     id\n     code\n     name\n     amount\n     discountType\n     couponType\n     maxAmount\n     totalLimit\n     startDateTime\n     endDateTime\n     courseIds\n     isApplicableToAllCourses\n}}\n  redeems(courseIds:[\$courseId], state: CLAIMED){ \n   id\n   coupon{\n     id\n     code\n     name\n     amount\n     discountType\n     couponType\n     maxAmount\n     totalLimit\n     startDateTime\n     endDateTime\n     courseIds\n     isApplicableToAllCourses\n    }\n}}}}\nmapper<safejs-  \nconst inVisibleCouponCount = data.withAuth.user.student.inVisibleCouponCount;\nconst redeems = data.withAuth.user.redeems &&  data.withAuth.user.redeems.length ? data.withAuth.user.redeems[0] : {coupon: null, id: null};\nconst totalCount = data[\"student_\"+data.withAuth.user.student.id+\"_coupons_total\"];\ndata = couponApplyAndRemove(data.withAuth.user.student.coupons, redeems.coupon, redeems.id, totalCount);\nif (data) {\ndata.totalCount = totalCount;data.inVisibleCouponCount = inVisibleCouponCount; }\n-js>\n"
    /**
     * Asks for one course's price together with the student's has-coupons probe, the invisible
     * coupon count and any claimed redemption. Unlike the tutor query, it takes primaryCourseId
     * and isBundlingCourse as variables.
     */
    private var coursePriceQuery = "query (\$token: String!, \$courseId:String!, \$primaryCourseId: String, \$isBundlingCourse: Boolean) {\n withAuth(token:\$token) {\nuser {\n  coursePrice(courseIds: [\$courseId], primaryCourseId: \$primaryCourseId, isBundlingCourse: \$isBundlingCourse){\n   id\n   handlingFactor\n   ifFeeHandledByTutor\n   redeemableAmount\n   discount\n   price\n   name\n  }\n  student{\n     hashCoupons : coupons(limit:1,offset: 0){\n       id\n      }\n      inVisibleCouponCount(courseId: \$courseId)\n   }\n  redeems(courseIds: [\$courseId], state: CLAIMED){ \n    id\n   coupon{\n     id\n     code\n     name\n     amount\n     discountType\n     couponType\n     maxAmount\n     totalLimit\n     userLimit\n     startDateTime\n     endDateTime\n     courseIds\n      totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n      redeemCount(notInState: REVERSED,isTotalCount: false)\n     isApplicableToAllCourses\n    }\n   }\n }}}\nmapper<safejs-  \nconst hashCoupon = data.withAuth.user.student.hashCoupons.length > 0;\nconst inVisibleCouponCount = data.withAuth.user.student.inVisibleCouponCount;\nconst coupon = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? [data.withAuth.user.redeems[0].coupon] : null;\nconst redeemId = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? data.withAuth.user.redeems[0].id : null;\ndata = courseOverview(coupon, data.withAuth.user.coursePrice, 0, true, hashCoupon, null, inVisibleCouponCount);\nif (redeemId) {\ndata.label.redeemId = redeemId ;\ndata.coupons[0].coupon.redeemId = redeemId }\n-js>\n"
    /**
     * Mutation that redeems a coupon code for one course, passing $redeemId as the redemptionId
     * argument. The mapper sets data to the redeem result, or to null when the coupon field comes
     * back null.
     */
    private var redeemQuery = "mutation(\$token: String!,\$code: String!, \$courseId: String, \$redeemId: String){\n  mutationWithAuth(token:\$token){\n    update{\n      coupon(code:\$code){\n        redeem(courseIds:[\$courseId],redemptionId: \$redeemId, isBundlingCourse: false){\n        id\n      }\n    }\n  }\n}}\nmapper<safejs-\ndata = data.mutationWithAuth.update.coupon ? data.mutationWithAuth.update.coupon.redeem : null  ;\n-js>"
    /**
     * Mutation that reverses one redemption, named by its id and the coupon code, with a fixed
     * reason text. It returns the redemption's id and state.
     */
    private var reverseRedeemQuery = "mutation(\$token: String!,\$code: String!,\$redemptionId: String){\n  mutationWithAuth(token:\$token){\n    update {\n      coupon(code:\$code){\n        reverse(reason: \"Reverse by Android user\", redemptionId :\$redemptionId) {\n        id\n        state\n      }\n    }\n  }\n}}\nmapper<safejs-\ndata = data.mutationWithAuth.update.coupon ? data.mutationWithAuth.update.coupon.reverse : null  ;\n-js>"

    /**
     * The showLoading call here is paired with hideLoading in both onOverviewResponse and
     * onOverviewError. toStoreEvent and currPosition are passed straight to DataManager.
     */
    override fun loadOverview(courseId: Int, toStoreEvent: Boolean, currPosition: Int?) {
        if (!isViewAttached()) {
            return
        }
        getMvpView().showLoading()
        compositeDisposable.add(
            dataManager.getCourseOverview(dataManager.getAccessToken(), courseId, toStoreEvent, currPosition)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { overviewModel -> onOverviewResponse(overviewModel) },
                    { error ->
                        onOverviewError(courseId, error)
                    }
                )
        )
    }

    /**
     * Fetches one page of upcoming live sessions at the current pageOffset. resetList zeroes the
     * offset before the request and is also passed on to updateUpcomingLives with the result.
     */
    override fun loadUpcomingLive(
        resetList: Boolean,
        courseId: Int,
        isBundle: Boolean?
    ) {
        if (!isViewAttached()) {
            return
        }

        setLoading(true)
        // The reset must come before the call below, because pageOffset is read when the request
        // is built.
        if (resetList) {
            resetPaging()
        }

        compositeDisposable.add(
            dataManager.getUpcomingLiveSessions(
                dataManager.getAccessToken(),
                courseId,
                isBundle.toInt(),
                pageSize,
                pageOffset
            ).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { getUpcomingLiveResponse -> onUpcomingResponse(resetList, getUpcomingLiveResponse) },
                    { error -> onUpcomingError(error) }))
    }

    /**
     * Sends the course id and status through dataManager.updateLikeStatus. onLikeResponse then
     * shows the server message and passes any returned status to onLikeStatusChanged.
     */
    override fun updateLiveStatus(courseId: Int, status: Int) {
        if (!isViewAttached()) {
            return
        }
        compositeDisposable.add(
            dataManager.updateLikeStatus(dataManager.getAccessToken(), buildLiveStatusVariables(courseId, status))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { likeResponseModel -> onLikeResponse(likeResponseModel) },
                    { error -> onLikeError(error) }
                )
        )
    }

    /**
     * Runs the redeem mutation for the code. The redeemId is included only when it is non-blank,
     * and onCouponApplied hands the code and the resulting redemption id to the view.
     */
    override fun applyCoupon(code: String, courseId: Int, redeemId: String?) {
        if (!isViewAttached()) {
            return
        }

        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.postCouponMutation(buildApplyCouponBody(courseId, code, redeemId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { couponApplyModel -> onCouponApplied(code, couponApplyModel) },
                    { error -> onApplyCouponError(error) }
                )
        )
    }

    /**
     * Goes through getCourseCoupons but sends the course price query, whose variables carry no
     * limit or offset. Paging state is therefore neither read nor changed.
     */
    override fun loadCourseCoupons(
        courseId: Int
    ) {
        if (!isViewAttached()) {
            return
        }

        compositeDisposable.add(
            dataManager.getCourseCoupons(
                buildCoursePriceBody(courseId)
            ).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { courseCouponsModel -> onCourseCouponsResponse(courseCouponsModel) },
                    { error -> onCourseCouponsError(error) }
                )
        )
    }

    /**
     * Pages coupons for the course with the query chosen by role in buildCourseCouponsBody. The
     * offset moves forward only in onCouponsResponse, and only after a full page.
     */
    override fun loadCoupons(resetList: Boolean, courseId: Int) {
        if (!isViewAttached()) {
            return
        }
        setLoading(true)

        // Zeroed here so that buildCourseCouponsVariables reads offset 0 for the first page.
        if (resetList) {
            resetPaging()
        }

        compositeDisposable.add(
            dataManager.getCourseCoupons(
                buildCourseCouponsBody(courseId)
            ).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { courseCouponsModel -> onCouponsResponse(resetList, courseCouponsModel) },
                    { error -> onCouponsError(error) }
                )
        )
    }

    /**
     * Makes no attachment check before the request; its handlers do that check. The url is fetched
     * as given, and courseId is only carried through so the view knows which item the list belongs
     * to.
     */
    override fun loadCourseList(courseId: Int, url: String) {
        compositeDisposable.add(
            dataManager.getCourseList(dataManager.getAccessToken(), url)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { courseModel -> onCourseListResponse(courseId, courseModel) },
                    { error -> onCourseListError(error) }
                )
        )
    }

    override fun getCouponCount(id: String): Int {
        return dataManager.getCouponCount(id)
    }

    /**
     * Reverses a redemption. The result goes to onCouponRedeemed, which reports success through
     * onCouponResult rather than onCouponApplied.
     */
    override fun reverseRedeem(code: String, redeemId: String) {
        if (!isViewAttached()) {
            return
        }

        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.postCouponMutation(buildReverseBody(redeemId, code))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { redemptionModel -> onCouponRedeemed(code, redemptionModel) },
                    { error -> onRedeemError(error) }
                )
        )
    }

    /**
     * Shows the same generic text for every failure, whatever the error carries.
     */
    private fun onCouponsError(error: Throwable) {
        if (!isViewAttached()) {
            return
        }
        mvpView.showErrorMessage(ClassplusApplication.context.getString(R.string.something_went_wrong))
    }

    private fun onCouponsResponse(resetList: Boolean, couponModel: CourseCouponsModel?) {
        if (!isViewAttached()) {
            return
        }
        // Only the first entry in the error list is shown. When errors is present, showCoupons
        // is not called, and paging state is left unchanged.
        couponModel?.errors?.let {
            val message = it[0].message ?: "null"
            // An error text of "null" is not shown to the user
            if (!message.equals("null", ignoreCase = true)) {
                mvpView.showToast(message)
            }
        } ?: run {
            // Paging moves only when the data carries a coupon list. With a null list, the offset
            // and hasMore stay as they were, but showCoupons is still called.
            couponModel?.data?.let { dataModel ->
                dataModel.couponsList?.let { couponList ->
                    if (couponList.size < pageSize) {
                        setHasMore(false)
                    } else {
                        setHasMore(true)
                        pageOffset += pageSize
                    }
                }
            }
            // Reached whenever the errors list is null, even if couponModel itself is null.
            mvpView.showCoupons(resetList, couponModel)
        }
    }

    private fun onCourseListError(error: Throwable) {
        if (!isViewAttached()) {
            return
        }
    }

    private fun onCourseListResponse(courseId: Int, response: CourseListModel) {
        if (!isViewAttached()) {
            return
        }
        // courseId is the one passed to loadCourseList, which ties the returned list to the item
        // it belongs to.
        mvpView.updateCourseItem(courseId, response.getCourseList())
    }

    private fun onOverviewError(courseId: Int, error: Throwable) {
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        // A 406 response shows the server's message in a dialog and offers no retry. Any other
        // error goes to handleApiError, along with a bundle and an action name that retryAction uses
        // to repeat the call.
        if ((error as? RetrofitException)?.code == 406) {
            // The check above proves that error is a RetrofitException here, so this plain cast
            // cannot throw.
            mvpView.showErrorDialog((error as RetrofitException).errorMessage)
        } else {
            val bundle = Bundle()
            // Only the course id is stored. A retry through retryAction therefore calls
            // loadOverview with toStoreEvent read as false.
            bundle.putInt("PARAM_COURSE_ID", courseId)
            handleApiError(error as? RetrofitException, bundle, "API_GET_OVERVIEW")
        }

    }

    private fun onOverviewResponse(overviewModel: GetOverviewModel) {
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        // getOverviewStates is read when the response arrives, so it reflects whatever DataManager
        // holds at that moment.
        getMvpView().showOverview(overviewModel.getOverviewModel(), dataManager.getOverviewStates())
    }

    private fun onCourseCouponsError(error: Throwable) {
        if (!isViewAttached()) {
            return
        }
        // An error that is not a RetrofitException passes a null message to showToast.
        mvpView.showToast((error as? RetrofitException)?.errorMessage)
    }

    private fun onCourseCouponsResponse(courseCouponsModel: CourseCouponsModel?) {
        if (!isViewAttached()) {
            return
        }

        // When errors is present, the view is not told about loaded coupons. Only a missing errors
        // list reaches showCouponDetails, which may receive a null model.
        courseCouponsModel?.errors?.let {
            val message = it[0].message ?: "null"
            // An error text of "null" is not shown to the user
            if (!message.equals("null", ignoreCase = true)) {
                mvpView.showToast(message)
            }
        } ?: mvpView.showCouponDetails(courseCouponsModel)
    }

    private fun onUpcomingError(error: Throwable) {
        if (!isViewAttached()) {
            return
        }
        setLoading(false)
        // Falls back to an empty string, whereas the coupon error handlers pass a possibly null
        // message.
        mvpView.showErrorMessage((error as? RetrofitException)?.errorMessage ?: "")
    }

    private fun onUpcomingResponse(resetList: Boolean, upcomingLiveResponse: UpcomingListResponseModel?) {
        if (!isViewAttached()) {
            return
        }
        setLoading(false)

        upcomingLiveResponse?.let {
            // A response without data or without a list has already cleared loading. In that case
            // hasMore, the offset and upcomingLives stay untouched, and the view gets no update.
            it.getUpcomingDataModel()?.getUpcomingLiveModelList()?.let { upcomingList ->

                if (upcomingList.size < pageSize) {
                    setHasMore(false)
                } else {
                    setHasMore(true)
                    pageOffset += pageSize
                }
                // Replaced, not appended, so getUpcomingList returns only the most recent page.
                upcomingLives = upcomingList
                getMvpView().updateUpcomingLives(resetList, upcomingList)
            }
        }
    }

    private fun onLikeError(error: Throwable) {
        if (!isViewAttached()) {
            return
        }
        // Uses the server's message when there is one, and otherwise falls back to a generic text.
        mvpView.showToast((error as? RetrofitException)?.errorMessage ?: ClassplusApplication.context.getString(R.string.some_error))
    }

    private fun onLikeResponse(likeResponseModel: LikeResponseModel) {
        if (!isViewAttached()) {
            return
        }
        // The server message is shown even when the data or its status is missing.
        getMvpView().showToast(likeResponseModel.getMessage())
        likeResponseModel.getData()?.let { likeDataModel ->
            likeDataModel.getStatus()?.let { status ->
                getMvpView().onLikeStatusChanged(status)
            }
        }
    }

    private fun onApplyCouponError(error: Throwable) {
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        mvpView.showToast((error as? RetrofitException)?.errorMessage)
    }

    private fun onRedeemError(error: Throwable) {
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        mvpView.showToast((error as? RetrofitException)?.errorMessage)
    }

    /**
     * hideLoading ends the loading started in applyCoupon before either branch runs. An errors
     * list shows only its first message. Otherwise the view gets the code and the redemption id,
     * which is null when data is missing.
     */
    private fun onCouponApplied(code: String, couponApplyModel: CourseCouponApplyModel?) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        couponApplyModel?.errors?.let { errorList ->
            mvpView.showToast(errorList[0].message)
        } ?: mvpView.onCouponApplied(code, couponApplyModel?.data?.getId())
    }

    /**
     * Mirrors onCouponApplied for the reverse mutation started by reverseRedeem, reporting through
     * onCouponResult.
     */
    private fun onCouponRedeemed(code: String, redemptionModel: CourseCouponApplyModel?) {
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        redemptionModel?.errors?.let { errorList ->
            mvpView.showToast(errorList[0].message)
        } ?: mvpView.onCouponResult(code, redemptionModel?.data?.getId())
    }

    override fun isLoading(): Boolean {
        return loading
    }

    override fun hasMoreItems(): Boolean {
        return hasMore
    }

    override fun setLoading(loadingFlag: Boolean) {
        loading = loadingFlag
    }

    fun setHasMore(more: Boolean) {
        hasMore = more
    }

    /**
     * Resets only the offset and hasMore; loading and upcomingLives keep their values.
     */
    fun resetPaging() {
        pageOffset = 0
        setHasMore(true)
    }

    /**
     * The action names and bundle keys must match the ones built in the error handlers.
     * API_GET_OVERVIEW and API_ADD_COURSE_TO_LIBRARY read PARAM_COURSE_ID, and GET_AGORA_SESSION
     * reads PARAM_SESSION_ID and PARAM_SESSION_SCD. Any other action does nothing.
     */
    override fun retryAction(bundle: Bundle?, action: String?) {
        when (action) {
            "API_GET_OVERVIEW" -> {
                // onOverviewError never writes PARAM_TO_STORE_EVENT, so this default of false is
                // what a retry uses.
                loadOverview(bundle!!.getInt("PARAM_COURSE_ID"), bundle.getBoolean("PARAM_TO_STORE_EVENT", false))
            }
            "API_ADD_COURSE_TO_LIBRARY" -> {
                addCourseToLibrary(bundle!!.getInt("PARAM_COURSE_ID"))
            }
            "GET_AGORA_SESSION" -> {
                fetchLiveSession(bundle!!.getInt("PARAM_SESSION_ID"), bundle.getBoolean("PARAM_SESSION_SCD"))
            }
        }
    }

    /**
     * Sends only the course id. Success calls onAddToMyCourse on the view, and failure goes to
     * handleApiError with a bundle that lets retryAction call this method again.
     */
    override fun addCourseToLibrary(courseId: Int) {

        compositeDisposable.add(
            dataManager.addCourseToLibrary(dataManager.getAccessToken(), buildCourseIdParams(courseId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { booleanModel -> onCourseAddedToLibrary(booleanModel) },
                    { error -> onAddCourseToLibraryError(courseId, error) }
                )
        )
    }

    override fun markViewed(id: String) {
        dataManager.markViewed(id)
    }

    /**
     * The model is first converted by toContentItem, using the given position as its place in the
     * folder.
     */
    override fun addContent(contentModel: ContentBaseModel, position: Int) {
        dataManager.addContent(toContentItem(contentModel, position))
    }

    private fun onAddCourseToLibraryError(courseId: Int, error: Throwable) {
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val bundle = Bundle()
        bundle.putInt("PARAM_COURSE_ID", courseId)
        handleApiError(error as? RetrofitException, bundle, "API_ADD_COURSE_TO_LIBRARY")
    }

    private fun onCourseAddedToLibrary(bookedModel: BaseResponseModel) {
        if (!isViewAttached()) {
            return
        }
        mvpView.onAddToMyCourse()
    }

    /**
     * Plain parameters: courseId stays a number here, while the GraphQL variables below send it as
     * a string.
     */
    private fun buildCourseIdParams(courseId: Int): JsonObject {
        return JsonObject().apply {
            addProperty("courseId", courseId)
        }
    }

    private fun buildLiveStatusVariables(courseId: Int, status: Int): JsonObject {
        return JsonObject().apply {
            addProperty("courseId", courseId)
            addProperty("status", status)
        }
    }

    private fun buildCoursePriceBody(courseId: Int): JsonObject {
        return JsonObject().apply {
            addProperty("query", coursePriceQuery)
            add("variables", buildCoursePriceVariables(courseId))
        }
    }

    /**
     * The same course id is sent as both courseId and primaryCourseId, and isBundlingCourse is
     * fixed to false.
     */
    private fun buildCoursePriceVariables(courseId: Int): JsonObject {
        return JsonObject().apply {
            addProperty("token", dataManager.getAccessToken())
            addProperty("courseId", courseId.toString())
            addProperty("primaryCourseId", courseId.toString())
            addProperty("isBundlingCourse", false)
        }
    }

    /**
     * Role picks the query. isTutor is checked first, so a user who is both tutor and student gets
     * courseCouponsQuery. A user who is neither gets a body that holds only variables.
     */
    private fun buildCourseCouponsBody(courseId: Int): JsonObject {
        return JsonObject().apply {
            if (isTutor()) {
                addProperty("query", courseCouponsQuery)
            } else if (isStudent()) {
                addProperty("query", studentCouponsQuery)
            }
            add("variables", buildCourseCouponsVariables(courseId))
        }
    }

    /**
     * limit and offset are copied from the shared paging state at the moment the body is built.
     */
    private fun buildCourseCouponsVariables(courseId: Int): JsonObject {
        return JsonObject().apply {
            addProperty("token", dataManager.getAccessToken())
            addProperty("limit", pageSize)
            addProperty("offset", pageOffset)
            addProperty("courseId", courseId.toString())
        }
    }

    private fun buildApplyCouponBody(courseId: Int, code: String, redeemId: String?): JsonObject {
        return JsonObject().apply {
            addProperty("query", redeemQuery)
            add("variables", buildApplyCouponVariables(courseId, code, redeemId))
        }
    }

    private fun buildApplyCouponVariables(courseId: Int, code: String, redeemId: String?): JsonObject {
        return JsonObject().apply {
            addProperty("token", dataManager.getAccessToken())
            addProperty("courseId", courseId.toString())
            addProperty("code", code)
            // A null redeemId is left out, and so is one made only of spaces, which is blank after
            // trim. A value such as "r1" is sent.
            if (redeemId != null && !redeemId.trim().isBlank()) {
                addProperty("redeemId", redeemId)
            }
        }
    }

    private fun buildReverseBody(redemptionId: String, code: String): JsonObject {
        return JsonObject().apply {
            addProperty("query", reverseRedeemQuery)
            add("variables", buildReverseVariables(redemptionId, code))
        }
    }

    private fun buildReverseVariables(redemptionId: String, code: String): JsonObject {
        return JsonObject().apply {
            addProperty("token", dataManager.getAccessToken())
            addProperty("redemptionId", redemptionId)
            addProperty("code", code)
        }
    }

    private fun buildLiveSessionParams(liveSessionId: Int): JsonObject {
        return JsonObject()
            .apply {
                addProperty("liveSessionId", liveSessionId)
            }
    }

    /**
     * Students and all other users call different endpoints with the same liveSessionId parameter.
     * Both success paths start the live class and pass sessionScd through, and both error paths
     * build the same GET_AGORA_SESSION retry bundle. There is no attachment check before the
     * request.
     */
    fun fetchLiveSession(sessionId: Int, sessionScd: Boolean) {
        if (isStudent()) {
            compositeDisposable.add(
                dataManager.getStudentLiveSession(dataManager.getAccessToken(), buildLiveSessionParams(sessionId))
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe(
                        { sessionResponse -> onLiveSessionResponse(sessionScd, sessionResponse) },
                        { error -> onLiveSessionError(sessionId, sessionScd, error) }
                    )
            )
        } else {
            compositeDisposable.add(
                dataManager.getTutorLiveSession(dataManager.getAccessToken(), buildLiveSessionParams(sessionId))
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe(
                        { sessionResponse -> onSessionResponse(sessionScd, sessionResponse) },
                        { error -> onSessionError(sessionId, sessionScd, error) }
                    )
            )
        }
    }

    private fun onSessionResponse(sessionScd: Boolean, sessionResponse: CreateLiveSessionResponseModel) {
        if (!isViewAttached()) {
            return
        }

        // A response without data is dropped, and the view gets no call.
        sessionResponse.getData()?.let {
            mvpView.startLiveClass(it, sessionScd)
        }
    }

    private fun onSessionError(sessionId: Int, sessionScd: Boolean, error: Throwable) {
        if (!isViewAttached()) {
            return
        }

        // Same split as in onOverviewError: a 406 shows the server message in a dialog, and
        // anything else goes to handleApiError with a retry bundle.
        if ((error as? RetrofitException)?.code == 406) {
            mvpView.showErrorDialog((error as RetrofitException).errorMessage)
        } else {
            val bundle = Bundle()
            bundle.putInt("PARAM_SESSION_ID", sessionId)
            bundle.putBoolean("PARAM_SESSION_SCD", sessionScd)
            handleApiError(error as? RetrofitException, bundle, "GET_AGORA_SESSION")
        }

    }

    private fun onLiveSessionResponse(sessionScd: Boolean, sessionResponse: CreateLiveSessionResponseModel) {
        if (!isViewAttached()) {
            return
        }

        sessionResponse.getData()?.let {
            mvpView.startLiveClass(it, sessionScd)
        }
    }

    private fun onLiveSessionError(sessionId: Int, sessionScd: Boolean, error: Throwable) {
        if (!isViewAttached()) {
            return
        }

        if ((error as? RetrofitException)?.code == 406) {
            mvpView.showErrorDialog((error as RetrofitException).errorMessage)
        } else {
            val bundle = Bundle()
            bundle.putInt("PARAM_SESSION_ID", sessionId)
            bundle.putBoolean("PARAM_SESSION_SCD", sessionScd)
            handleApiError(error as? RetrofitException, bundle, "GET_AGORA_SESSION")
        }

    }

    /**
     * Maps a content model to a ContentItem stored as a video. The download, file, folder, batch
     * and course fields all start at -1 or "-1" rather than at values taken from the model.
     */
    private fun toContentItem(it: ContentBaseModel, position: Int): ContentItem {
        val contentItem = ContentItem(
            id = it.getId().toString(),
            name = it.getName(),
            description = it.getDescription(),
            contentStatus = it.getStatus() ?: -1,
            contentType = AppConstants.ContentType.VIDEO.value.toString(),
            url = it.getUrl(),
            positionInFolder = position,
            resourceId = it.getVidKey(),
            durationInMiliSecond = try {
                // If converting the duration text throws, the model's own millisecond duration is
                // used instead.
                Logger.convertDurationToMillis(it.getDuration())
            } catch (e: Exception) {
                it.getDurationInMiliSecond()
            },
        )
        contentItem.setHost(it.getHost())
        contentItem.setLastSeek(it.getLastSeek())
        // A null video count from the model is stored as -1.
        contentItem.setVideoCountAvailable(it.getVideoCountAvailable() ?: -1)
        contentItem.setVideoDurationAvailable(it.getVideoDurationAvailable())
        contentItem.setVideoMaxDuration(it.getVideoMaxDuration())
        contentItem.setVideoMaxCount(it.getVideoMaxCount())
        // A maximum of -1 gives a flag of 0, and any other value gives 1: for example, a max count
        // of 5 gives 1. The duration test compares with -1L because getVideoMaxDuration is a Long.
        contentItem.setCountLimited(if (it.getVideoMaxCount() == -1) 0 else 1)
        contentItem.setDurationLimited(if (it.getVideoMaxDuration() == -1L) 0 else 1)
        contentItem.setSecuredDownloads(it.getSecuredDownloads())
        contentItem.setDownloadStatus(-1)
        contentItem.setDownloadId(-1L)
        contentItem.setFilePath("-1")
        contentItem.setFolderId("-1")
        contentItem.setBatchId("-1")
        contentItem.setCourseId("-1")
        return contentItem
    }


    /**
     * Holds the latest page stored by onUpcomingResponse, and stays empty until a page arrives.
     */
    private var upcomingLives = ArrayList<UpcomingLiveModel>()

    /** The owner of the course's organisation is its tutor. */
    override fun isOwner(): Boolean = isTutor()

    /** A footer card's action is the url of its course list; the card is told by its position. */
    override fun handleCourseAction(id: Int, action: String) {
        // The id is passed on as the courseId that onCourseListResponse later gives to
        // updateCourseItem.
        loadCourseList(id, action)
    }

    /**
     * Returns this presenter itself as the data source.
     */
    override fun getDataSource(): OverviewPresenter<V> = this

    override fun getUpcomingList(): ArrayList<UpcomingLiveModel> = upcomingLives

    override fun isAnalyticsEnabled(): Boolean = true

    override fun getDownloadStatus(id: String): Int = dataManager.getDownloadStatus(id)

    override fun saveDownload(content: ContentBaseModel, courseId: Int) {
        // Stores the content's status as its download status, using 0 when the status is null.
        dataManager.setDownloadStatus(content.id.toString(), content.status ?: 0)
    }

    override fun deleteDownload(id: String) {
        dataManager.deleteDownloadStatus(id)
    }

    override fun cancelDownload(id: String, content: ContentBaseModel, courseId: Int, filePath: String, continueDownload: Boolean) {
        // Cancelling goes through deleteDownload, so it clears the same stored status as a delete
        // does.
        deleteDownload(id)
    }

    companion object
}
