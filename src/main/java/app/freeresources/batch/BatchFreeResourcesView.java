package app.freeresources.batch;

import android.content.Context;

import androidx.annotation.StringRes;

import java.util.ArrayList;

import co.classplus.app.data.model.resources.FreeResourceV2ApiModel;
import co.classplus.app.ui.base.MvpView;

/**
 * The screen of a batch's free resources, as its presenter tells it what to show.
 */
public interface BatchFreeResourcesView extends MvpView {

    void showLoading();

    void hideLoading();

    /** A page of the list, to add after the rows shown. */
    void showResources(FreeResourceV2ApiModel model);

    /**
     * Renames the row at position to title. A null message shows nothing.
     */
    void updateItemName(String title, String message, int position);

    void showMessage(@StringRes int message);

    /**
     * Sets the screen's result extra PARAM_FOLDER_DELETED.
     */
    void setFolderDeleted(boolean deleted);

    void finishActivity();

    void showTags(ArrayList<String> tags);

    /** The item at the presenter's position was shown (true) or hidden. */
    void updateActiveStatus(boolean isActive);

    /**
     * Drops all rows and loads the first page again with the current search.
     */
    void refreshList();

    Context getContext();
}
