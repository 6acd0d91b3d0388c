/*
 * Handles one student's work on one assignment: it loads the detail, updates the status, sends a
 * reminder, and provides string helpers for file names, file extensions and blurred thumbnail
 * addresses. Each request runs on the io scheduler, returns on the ui scheduler, and ends in a
 * handler that does nothing once the view is detached. Failures store the assignment and student
 * ids in a Bundle under a tag, and retryApiCall maps that tag back to the matching call. The
 * status body is kept in statusParams so a status retry can resend it. fileUrl is only stored and
 * returned.
 */
package app.homework.studentdetail;

import android.os.Bundle;

import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.model.homework.AssignmentStudentDetailModel;
import co.classplus.app.data.network.retrofit.RetrofitException;
import co.classplus.app.ui.base.BasePresenter;
import co.tarly.uthly.R;

import app.data.DataManager;
import app.ui.datepicker.DateUtils;
import app.utils.rx.SchedulerProvider;

import com.google.gson.JsonObject;

import javax.inject.Inject;

public class StudentHomeworkPresenter<V extends StudentHomeworkView> extends BasePresenter<V> implements StudentHomeworkMvpPresenter<V> {

    public String fileUrl;
    /**
     * Holds the last body passed to updateStatus. retryApiCall reuses it because the error bundle
     * holds only the ids.
     */
    public JsonObject statusParams;

    @Inject
    public StudentHomeworkPresenter(DataManager dataManager,
                                    SchedulerProvider schedulerProvider,
                                    io.reactivex.disposables.CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public String getFileNameFromUrl(String url) {
        // Returns the text after the last slash, so "a/b/c.pdf" gives "c.pdf". A string with no
        // slash is returned whole, since -1 + 1 is 0.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    @Override
    public String getBlurredThumbnailUrl(String originalThumbnail) {
        // With "a/upload/b.jpg" the segment is inserted at index 9, giving
        // "a/upload/w_300,h_300,e_blur:500/b.jpg". The 7 is the length of "upload/", and when that
        // text is absent the index is 6.
        String blurThumbnail = "w_300,h_300,e_blur:500/";
        // Inserts the blur transformation right after the "upload/" segment
        return DateUtils.insertAt(originalThumbnail, blurThumbnail, originalThumbnail.indexOf("upload/") + 7);
    }

    @Override
    public void updateStatus(int assignmentId, int studentId, JsonObject params) {
        getMvpView().showLoading();
        // Saved before the request is made, so a failed update can be retried with the same body.
        this.statusParams = params;
        getCompositeDisposable().add(getDataManager()
                .updateStatus(getDataManager().getAccessToken(), assignmentId, studentId, params)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(baseModel -> onStatusUpdated(baseModel),
                        throwable -> onStatusUpdateError(assignmentId, studentId, throwable)));
    }

    @Override
    public void loadStudentDetail(int assignmentId, int studentId) {
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager()
                .getStudentHomeworkDetail(getDataManager().getAccessToken(), assignmentId, studentId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> onDetailLoaded(model),
                        throwable -> onDetailError(assignmentId, studentId, throwable)));
    }

    @Override
    public void remindStudent(int assignmentId, int studentId) {
        // The reminder takes no body, only the two ids in the call.
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager()
                .remindStudent(getDataManager().getAccessToken(), assignmentId, studentId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> onRemindSuccess(model),
                        throwable -> onRemindError(assignmentId, studentId, throwable)));
    }

    @Override
    public String getFileExtension(String url) {
        // The result keeps the dot, so "a/b.pdf" gives ".pdf". With no dot it is empty.
        int dot = url.lastIndexOf(".");
        return dot < 0 ? "" : url.substring(dot);
    }

    /**
     * Unlike a detail failure, a status failure shows no message of its own.
     */
    private void onStatusUpdateError(int assignmentId, int studentId, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_HW_ID", assignmentId);
        bundle.putInt("PARAM_ST_ID", studentId);
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "API_STU_STATUS");
        }
    }

    private void onDetailLoaded(AssignmentStudentDetailModel model) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        // A response with null data only hides the loading indicator and shows nothing.
        if (model.getData() != null) {
            getMvpView().hideLoading();
            getMvpView().showDetail(model.getData());
        } else {
            getMvpView().hideLoading();
        }
    }

    private void onDetailError(int assignmentId, int studentId, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        // Every failure shows a message and the view's error state, but only a RetrofitException
        // also goes to handleApiError.
        getMvpView().showMessage(R.string.error_loading);
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_HW_ID", assignmentId);
        bundle.putInt("PARAM_ST_ID", studentId);
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "API_STU_DETAIL");
        }
        getMvpView().showError();
    }

    private void onRemindSuccess(BaseResponseModel model) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        // Uses the server's message when there is one, and falls back to the reminder string
        // resource when it is null.
        if (model.getMessage() != null) {
            getMvpView().showMessage(model.getMessage());
        } else {
            getMvpView().showMessage(R.string.success_remonder_sent_successfully);
        }
    }

    private void onRemindError(int assignmentId, int studentId, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_HW_ID", assignmentId);
        bundle.putInt("PARAM_ST_ID", studentId);
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "API_STU_REMIND");
        }
    }

    private void onStatusUpdated(BaseResponseModel model) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        getMvpView().showStatusUpdated();
    }

    @Override
    public void retryApiCall(Bundle bundle, String tag) {
        switch (tag) {
            case "API_STU_DETAIL": {
                loadStudentDetail(bundle.getInt("PARAM_HW_ID"), bundle.getInt("PARAM_ST_ID"));
            }
            break;

            case "API_STU_REMIND": {
                remindStudent(bundle.getInt("PARAM_HW_ID"), bundle.getInt("PARAM_ST_ID"));
            }
            break;

            case "API_STU_STATUS": {
                // The status retry rebuilds the call from the ids and statusParams, so it resends
                // the last body that was passed to updateStatus.
                updateStatus(bundle.getInt("PARAM_HW_ID"), bundle.getInt("PARAM_ST_ID"), statusParams);
            }
            break;
        }
    }

    @Override
    public int getTotalCount() {
        // The value is read straight from the DataManager, because this presenter keeps no count
        // of its own.
        return getDataManager().getTotalCount();
    }

    @Override
    public String getFileUrl() {
        return fileUrl;
    }

    @Override
    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
