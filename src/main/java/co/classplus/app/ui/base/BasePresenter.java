package co.classplus.app.ui.base;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import app.data.DataManager;
import app.ui.datepicker.AppConstants;
import app.utils.rx.SchedulerProvider;
import co.classplus.app.ClassplusApplication;
import co.classplus.app.data.network.retrofit.RetrofitException;
import co.tarly.uthly.R;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the presenters: holds the view while it is attached, the data manager, the schedulers and the
 * subscriptions, and turns a failed server call into a message on the view.
 */
public class BasePresenter<V extends MvpView> implements MvpPresenter<V> {

    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;
    private final CompositeDisposable compositeDisposable;
    private V mvpView;

    /**
     * The disposable belongs to this presenter; onDetach clears it.
     */
    public BasePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void onAttach(V mvpView) {
        this.mvpView = mvpView;
    }

    @Override
    public void onDetach() {
        // clear, not dispose, so the same presenter can be attached again and take new
        // subscriptions.
        compositeDisposable.clear();
        // From here getMvpView returns null, so async results must check isViewAttached first.
        mvpView = null;
    }

    public boolean isViewAttached() {
        return mvpView != null;
    }

    public V getMvpView() {
        return mvpView;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public SchedulerProvider getSchedulerProvider() {
        return schedulerProvider;
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    /**
     * Reports a failed call on the view: the server's message for an HTTP error when it gave one, the
     * connection message for a network failure, else a general one. The bundle and tag are handed on for
     * the retry.
     */
    public void handleApiError(RetrofitException error, Bundle bundle, String tag) {
        // A result that arrives after onDetach is dropped here instead of reaching a null view.
        if (!isViewAttached()) return;
        int fallback = R.string.some_error;
        String message = null;
        // A null error gets its own general message. UNEXPECTED errors, and HTTP errors without a
        // server message, fall back to some_error.
        if (error == null) {
            fallback = R.string.api_default_error;
        } else if (error.getKind() == RetrofitException.Kind.NETWORK) {
            fallback = R.string.connection_error;
        } else if (error.getKind() == RetrofitException.Kind.HTTP) {
            message = error.getErrorMessage();
        }
        // Strings come from the application context, so no view context is needed.
        if (message == null) message = ClassplusApplication.context.getString(fallback);
        getMvpView().showApiError(message, bundle, tag);
    }

    /**
     * A user of neither type makes both this and isStudent false.
     */
    public boolean isTutor() {
        return dataManager.getUserType() == AppConstants.UserType.TUTOR.getValue();
    }

    public boolean isStudent() {
        return dataManager.getUserType() == AppConstants.UserType.STUDENT.getValue();
    }

    /** The permissions of these that the app has not been granted yet. */
    public String[] getPermissionRequests(String... permissions) {
        java.util.List<String> missing = new java.util.ArrayList<>();
        for (String permission : permissions) {
            // Example: asking for CAMERA and READ_CONTACTS with only CAMERA granted returns just
            // READ_CONTACTS. When none are missing the array is empty.
            if (ContextCompat.checkSelfPermission(ClassplusApplication.context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    public co.classplus.app.data.model.login_signup_otp.OrganizationDetails getOrganizationDetails() {
        String json = dataManager.getOrganizationDetailsJson();
        // Null or empty stored JSON gives null without parsing.
        return json == null || json.isEmpty() ? null : new com.google.gson.Gson().fromJson(json, co.classplus.app.data.model.login_signup_otp.OrganizationDetails.class);
    }
}
