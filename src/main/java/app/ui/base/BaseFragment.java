/*
 * Gives app fragments one lifecycle pattern: onViewCreated calls the view hooks in a fixed order
 * and calls loadData again on every view creation until a subclass marks data loaded. It also owns
 * one lazily created progress dialog, hidden when the view is destroyed, and routes messages, API
 * errors and error dialogs to toasts or alerts. Permissions come in two forms: the code-based
 * request answered at onPermissionResult, and the use-case request answered at onPermissionUseCase
 * through an activity-result launcher registered at construction.
 */
package app.ui.base;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import butterknife.Unbinder;

import co.classplus.app.ClassplusApplication;
import co.classplus.app.di.AppComponent;
import co.tarly.uthly.R;

/**
 * The base of the app's fragments: injection from the app's component, the view hooks (initViews and
 * onViewReady once the view exists, then loadData while the data is not loaded), messages, progress and
 * runtime permissions.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set only by field injection; nothing here injects, so it stays null until the subclass
     * injects itself.
     */
    @Inject
    public ViewModelProvider.Factory vmFactory;

    /**
     * Starts false, so a fragment that never calls setDataLoaded(true) reloads each time its view
     * is recreated, such as on return from the back stack.
     */
    private boolean dataLoaded;
    private ProgressDialog progressDialog;

    /** The component the fragments inject themselves from: the app's. */
    public AppComponent getActivityComponent() {
        return ((ClassplusApplication) requireContext().getApplicationContext()).component;
    }

    public Activity getBaseActivity() {
        return requireActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        onViewReady(view);
        // The one-argument onViewCreated runs after initViews and onViewReady and before loadData.
        onViewCreated(view);
        if (!dataLoaded) {
            loadData();
        }
    }

    public void initViews(View view) {
    }

    public void onViewReady(View view) {
    }

    public void loadData() {
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    /** The app ships no font of its own, so the views keep the theme's. */
    public void applyFonts(ViewGroup viewGroup) {
    }

    public void showLoading() {
        showProgress();
    }

    public void hideLoading() {
        hideProgress();
    }

    public void showProgress() {
        // Created on first use and reused; not cancelable, so back does not close it and only
        // hideProgress does.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(requireContext());
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        // Does nothing if the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String message) {
        Context context = getContext();
        // Once detached the fragment has no context and the toast is dropped.
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showErrorMessage(String message) {
        showToast(message);
    }

    public void showSuccessToast(int resId) {
        showToast(resId);
    }

    public void showErrorToast(int resId) {
        showToast(resId);
    }

    public void hideKeyboard() {
        View view = getView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permissions; the answer arrives at onPermissionResult with the same code. */
    public void requestPermissions(int requestCode, String... permissions) {
        // Forwards to the framework's Fragment.requestPermissions, whose answer comes to
        // onRequestPermissionsResult below.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Granted only when there is at least one result and every result is granted. An empty
        // array, as from an interrupted request, counts as denied, and GRANTED plus DENIED gives
        // false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        onPermissionResult(requestCode, granted);
    }

    public void onPermissionResult(int requestCode, boolean isGranted) {
    }

    @Override
    public void onDestroyView() {
        // Hidden before the view goes, so the dialog's window does not outlive it.
        hideProgress();
        super.onDestroyView();
    }

    /** A failed server call of the fragment's presenter (MvpView): its message. */
    public void showApiError(String message, Bundle bundle, String tag) {
        showErrorMessage(message);
    }

    // the one-argument view hook, and permission requests by use case
    public void onViewCreated(View view) {
    }

    /**
     * Only one use case waits at a time; a second request before the first answer replaces it, and
     * only the latest receives the result.
     */
    private app.utils.PermissionUseCase pendingUseCase;
    /**
     * Registered as a field so it exists before the fragment is created, as
     * registerForActivityResult requires.
     */
    private final androidx.activity.result.ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions(), results -> {
                app.utils.PermissionUseCase useCase = pendingUseCase;
                // Cleared before the callback, so a result with nothing pending is ignored.
                pendingUseCase = null;
                if (useCase == null) return;
                // Granted only if every requested permission was granted and the result map is not
                // empty.
                useCase.setGranted(!results.isEmpty() && !results.containsValue(false));
                onPermissionUseCase(useCase);
            });

    /** Asks for the use case's permissions; the answer arrives at onPermissionUseCase. */
    public void requestPermission(app.utils.PermissionUseCase useCase) {
        pendingUseCase = useCase;
        String[] names = new String[useCase.getPermissions().length];
        for (int i = 0; i < names.length; i++) {
            names[i] = useCase.getPermissions()[i].getPermission();
        }
        permissionLauncher.launch(names);
    }

    public void onPermissionUseCase(app.utils.PermissionUseCase useCase) {
    }

    private Unbinder unbinder;

    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    /** Hides the keyboard when the user touches anything in the view but a text field. */
    public void setupUi(View view) {
        if (!(view instanceof EditText)) {
            // Returning false leaves the touch to the view's own handling; this listener replaces
            // any touch listener set earlier.
            view.setOnTouchListener((v, event) -> {
                hideKeyboard();
                return false;
            });
        }
        // Recurses through every descendant, so each non-text view in the tree gets the listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUi(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public Application getAppInstance() {
        return requireActivity().getApplication();
    }

    public void showErrorDialog(String message) {
        new AlertDialog.Builder(requireContext()).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }

    @Override
    public void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
