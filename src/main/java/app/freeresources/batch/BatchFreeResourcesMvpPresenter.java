/*
 * Declares what the free-resources screen asks of its presenter: batch, role, folder and settings
 * context, paging state, list, search and tag requests, and row edits. Results go back through the
 * view type V. Position is state kept between a row tap and the callback that updates that row.
 */
package app.freeresources.batch;

import android.os.Bundle;

import co.classplus.app.data.model.base.BatchBaseModel;
import co.classplus.app.data.model.batch.list.BatchCoownerSettings;
import co.classplus.app.ui.base.MvpPresenter;
import co.classplus.app.ui.common.appSharability.data.AppSharingData;

/**
 * A batch's free resources as their screen drives them: pages, search, tags, rename, delete and hide.
 */
public interface BatchFreeResourcesMvpPresenter<V extends BatchFreeResourcesView> extends MvpPresenter<V> {

    void setBatchModel(BatchBaseModel batchModel);

    BatchBaseModel getBatchModel();

    BatchCoownerSettings getCoownerSettings();

    void setCoownerSettings(BatchCoownerSettings coownerSettings);

    void setCoOwner(boolean isCoOwner);

    boolean isCoOwner();

    boolean isOwner(int uniqueId);

    void setFolderId(int folderId);

    int getFolderId();

    void setPosition(int position);

    int getPosition();

    /**
     * Call it together with clearing the shown rows, as the fragment does before a search or a
     * refresh.
     */
    void resetPaging();

    /**
     * The fragment requests the next page only while hasMore is true and isLoading is false.
     */
    boolean hasMore();

    boolean isLoading();

    void loadMoreResources(String batchId, String tags, String sortBy, String search);

    void searchResources(String batchId, String tags, String sortBy, String search);

    void reloadResources(String tags, String sortBy, String search);

    void renameBatchVideo(int videoId, String title, int position);

    void renameFreeResource(int videoId, String title, int position);

    void deleteResource(int videoId);

    void loadTags();

    void setVideoActive(int videoId, boolean isActive);

    void updateHiddenState(int folderId, boolean isActive);

    void loadDeleteFolder(int folderId, String name);

    String formatTimeString(String time);

    AppSharingData getShareabilityData();

    /** Repeats the failed call of the tag with the values kept in the bundle. */
    void retryApiCall(Bundle bundle, String tag);
}
