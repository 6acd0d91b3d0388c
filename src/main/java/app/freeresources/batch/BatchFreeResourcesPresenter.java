/*
 * Drives a batch's free-resource screen: it pages through a folder's subfolders and videos,
 * renames, deletes, hides and activates items, deletes folders, loads tags and formats time
 * strings. Every network call follows one path: show loading, build a Gson JsonObject body where
 * the call needs one, run the Observable on the io scheduler, and deliver on the ui scheduler to a
 * private success or error handler that returns at once if the view is detached. The list calls
 * share folderId and the paging fields offset, limit, hasMore and loading, and resetPaging must
 * run before a list is started again from the top. Error handlers store their inputs in a Bundle
 * under a tag, and retryApiCall maps that tag back to the call that failed. The co-owner flag
 * chooses which delete endpoint and which tag query are used, and whether reloadResources does
 * anything.
 */
package app.freeresources.batch;

import android.os.Bundle;

import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.model.base.BatchBaseModel;
import co.classplus.app.data.model.batch.list.BatchCoownerSettings;
import co.classplus.app.data.model.freeresources.TagsListModel;
import co.classplus.app.data.model.resources.FreeResourceV2ApiModel;
import co.classplus.app.data.network.retrofit.RetrofitException;
import co.classplus.app.ui.base.BasePresenter;
import co.classplus.app.ui.common.appSharability.data.AppSharingData;
import co.tarly.uthly.R;

import app.data.DataManager;
import app.ui.common.CommonUtils;
import app.ui.datepicker.AppConstants;
import app.ui.datepicker.ChatTimeFormatter;
import app.ui.datepicker.DateUtils;
import app.utils.rx.SchedulerProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

public class BatchFreeResourcesPresenter<V extends BatchFreeResourcesView> extends BasePresenter<V>
        implements BatchFreeResourcesMvpPresenter<V> {
    /**
     * Must be set through setBatchModel before a non-co-owner delete, a non-co-owner loadTags, or
     * setVideoActive, because each of them reads its batch code.
     */
    public BatchBaseModel batchModel;
    /**
     * Folder whose contents the list calls request. It stays 0 until setFolderId is called.
     */
    public int folderId = 0;
    /**
     * Index of the first item the next list call asks for. It moves forward by limit only after a
     * full page comes back.
     */
    public int offset = 0;
    public int limit = 20;
    /**
     * True when the last page was full, so another page may exist.
     */
    public boolean hasMore = false;
    /**
     * Set true when a list call starts and false when it succeeds or fails. It is exposed through
     * isLoading.
     */
    public boolean loading = false;
    public int position;
    public boolean isCoOwner;
    /**
     * Replaced from each fetch or load-more response. Search responses leave it as it was.
     */
    public AppSharingData shareabilityData;
    public BatchCoownerSettings coownerSettings;

    /**
     * Dependencies arrive by injection. The paging fields start at offset 0 and limit 20, the same
     * values that resetPaging restores.
     */
    @Inject
    public BatchFreeResourcesPresenter(DataManager dataManager,
                                       SchedulerProvider schedulerProvider,
                                       CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public void setBatchModel(BatchBaseModel batchModel) {
        this.batchModel = batchModel;
    }

    @Override
    public BatchCoownerSettings getCoownerSettings() {
        return this.coownerSettings;
    }

    @Override
    public void setCoOwner(boolean isCoOwner) {
        this.isCoOwner = isCoOwner;
    }

    @Override
    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    @Override
    public void resetPaging() {
        // Restores the first-page state, so the next list call is sent with offset 0 rather than
        // after the last page loaded.
        offset = 0;
        limit = 20;
        hasMore = false;
        loading = false;
    }

    /**
     * Loads one page of the current folder. The body carries the current limit and offset, and -1
     * as the studentId.
     */
    public final void fetchResources(String tags, String sortBy, String search) {
        getMvpView().showLoading();
        setLoading(true);

        Observable<FreeResourceV2ApiModel> apiCall = getDataManager()
                .getFreeResources(getDataManager().getAccessToken(),
                        folderId, buildListParams(tags, limit, offset, sortBy, search, -1));

        // The subscription goes into the shared CompositeDisposable like every other request in
        // this presenter.
        getCompositeDisposable().add(apiCall
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> onResourcesLoaded(model),
                        throwable -> onResourcesError(tags, sortBy, search, throwable)));
    }

    private void onResourcesLoaded(FreeResourceV2ApiModel model) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        // loading is cleared before the view gets the page, so a further page can be requested as
        // soon as this one is shown.
        setLoading(false);
        shareabilityData = model.getData().getShareabilityDialogData();
        // Folders and videos share the page limit, so both lists are counted. With limit 20 and
        // offset 0, 12 folders plus 8 videos make 20, so hasMore becomes true and offset becomes
        // 20. Five items would leave offset at 0 and hasMore false.
        int size = model.getData().getFolders().size() + model.getData().getVideos().size();
        // A full page means more items may follow
        if (size < limit) {
            hasMore = false;
        } else {
            hasMore = true;
            offset = offset + limit;
        }

        // The view receives the page after the paging fields are updated, so hasMore already
        // reflects this page.
        getMvpView().showResources(model);
        getMvpView().hideLoading();
    }

    /**
     * This bundle stores folderId as a Serializable Integer and has no PARAM_BATCH_ID. That
     * absence is how retryApiCall tells this failure apart from a load-more failure that uses the
     * same tag.
     */
    private void onResourcesError(String tags, String sortBy, String search, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        setLoading(false);
        getMvpView().hideLoading();
        Bundle bundle = new Bundle();
        bundle.putSerializable("PARAM_PARENT_FOLDER_ID", folderId);
        putListParams(bundle, tags, sortBy, search);
        // Only a RetrofitException reaches handleApiError. Any other throwable is dropped once
        // loading is hidden.
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "Get_Free_Resources_API");
        }
    }

    @Override
    public void loadMoreResources(String batchId, String tags, String sortBy, String search) {
        getMvpView().showLoading();
        setLoading(true);

        Observable<FreeResourceV2ApiModel> apiCall = getDataManager()
                .loadMoreBatchResources(getDataManager().getAccessToken(),
                        batchId, folderId, buildListParams(tags, limit, offset, sortBy, search, -1));

        getCompositeDisposable().add(apiCall
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> onMoreResourcesLoaded(model),
                        throwable -> onMoreResourcesError(batchId, tags, sortBy, search, throwable)));
    }

    private void onMoreResourcesLoaded(FreeResourceV2ApiModel model) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        setLoading(false);
        shareabilityData = model.getData().getShareabilityDialogData();
        int size = model.getData().getFolders().size() + model.getData().getVideos().size();
        if (size < limit) {
            hasMore = false;
        } else {
            hasMore = true;
            offset = offset + limit;
        }

        getMvpView().showResources(model);
        getMvpView().hideLoading();
    }

    private void onMoreResourcesError(final String batchId, String tags, String sortBy, String search, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        setLoading(false);
        getMvpView().hideLoading();
        Bundle bundle = new Bundle();
        // folderId is stored as a String here, and PARAM_BATCH_ID is present, so a retry under
        // Get_Free_Resources_API goes to loadMoreResources.
        bundle.putString("PARAM_PARENT_FOLDER_ID", folderId + "");
        bundle.putString("PARAM_BATCH_ID", batchId);
        putListParams(bundle, tags, sortBy, search);
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "Get_Free_Resources_API");
        }
    }

    @Override
    public void searchResources(String batchId, String tags, String sortBy, String search) {
        getMvpView().showLoading();
        setLoading(true);

        Observable<FreeResourceV2ApiModel> apiCall = getDataManager()
                .searchFreeResources(getDataManager().getAccessToken(),
                        batchId, folderId, buildListParams(tags, limit, offset, sortBy, search, -1));

        getCompositeDisposable().add(apiCall
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> onSearchLoaded(model),
                        throwable -> onSearchError(batchId, tags, sortBy, search, throwable)));
    }

    /**
     * Updates paging the same way as the other list handlers, but leaves shareabilityData
     * unchanged.
     */
    private void onSearchLoaded(FreeResourceV2ApiModel model) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        setLoading(false);
        int size = model.getData().getFolders().size() + model.getData().getVideos().size();
        if (size < limit) {
            hasMore = false;
        } else {
            hasMore = true;
            offset = offset + limit;
        }
        getMvpView().showResources(model);
        getMvpView().hideLoading();
    }

    private void onSearchError(final String batchId, String tags, String sortBy, String search, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        setLoading(false);
        getMvpView().hideLoading();
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_PARENT_FOLDER_ID", folderId + "");
        bundle.putString("PARAM_BATCH_ID", batchId);
        putListParams(bundle, tags, sortBy, search);
        if (throwable instanceof RetrofitException) {
            // The search tag sends a retry back to searchResources with the saved batch id and
            // filters.
            handleApiError((RetrofitException) throwable, bundle, "Search_Free_Resources_API");
        }
    }

    @Override
    public void renameBatchVideo(final int videoId, String title, final int position) {
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager()
                .renameBatchVideo(getDataManager().getAccessToken(), videoId, buildNameParams(title))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(baseResponseModel -> onBatchRenameSuccess(title, position, baseResponseModel),
                        throwable -> onBatchRenameError(videoId, position, title, throwable)));
    }

    private void onBatchRenameSuccess(String title, int position, BaseResponseModel baseResponseModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().updateItemName(title, baseResponseModel.getMessage(), position);
        getMvpView().hideLoading();
    }

    private void onBatchRenameError(final int videoId, final int position, final String title, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        Bundle bundle = new Bundle();
        // The id, position and title are saved so that API_BATCH_VIDEO repeats the same rename.
        bundle.putInt("param_video_id", videoId);
        bundle.putInt("PARAM_ITEM_POSITION", position);
        bundle.putString("PARAM_UPDATED_NAME", title);
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "API_BATCH_VIDEO");
        }
    }

    @Override
    public void renameFreeResource(final int videoId, String title, final int position) {
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager()
                .renameFreeResource(getDataManager().getAccessToken(), videoId, buildTitleParams(title))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(baseResponseModel -> onFreeRenameSuccess(title, position, baseResponseModel),
                        throwable -> onFreeRenameError(videoId, position, title, throwable)));
    }

    private void onFreeRenameSuccess(String title, int position, BaseResponseModel baseResponseModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().updateItemName(title, baseResponseModel.getMessage(), position);
        getMvpView().hideLoading();
    }

    private void onFreeRenameError(final int videoId, final int position, final String title, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        Bundle bundle = new Bundle();
        bundle.putInt("param_video_id", videoId);
        bundle.putInt("PARAM_ITEM_POSITION", position);
        bundle.putString("PARAM_UPDATED_NAME", title);
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "API_FREE_RESOURCES_VIDEO");
        }
    }

    @Override
    public void reloadResources(String tags, String sortBy, String search) {
        if (isCoOwner) {
            fetchResources(tags, sortBy, search);
        }
    }

    @Override
    public void deleteResource(int videoId) {
        getMvpView().showLoading();
        Observable<BaseResponseModel> apiCall;
        // Co-owners delete through the batch-videos call, with a videosIdColl array holding one
        // id. Other users delete by batch code and id.
        if (isCoOwner) {
            apiCall = getDataManager().deleteBatchVideos(getDataManager().getAccessToken(), buildVideoIdsParams(videoId));
        } else {
            apiCall = getDataManager()
                    .deleteFreeResource(getDataManager().getAccessToken(), batchModel.getBatchCode(), videoId);
        }

        getCompositeDisposable().add(apiCall
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(baseResponseModel -> onDeleteSuccess(baseResponseModel),
                        throwable -> onDeleteError(videoId, throwable)));
    }

    private void onDeleteSuccess(BaseResponseModel baseResponseModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        getMvpView().showMessage(R.string.deleted_successfully);
        // A successful delete marks the item as deleted on the view and then closes the screen.
        getMvpView().setFolderDeleted(true);
        getMvpView().finishActivity();
    }

    private void onDeleteError(final int videoId, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        Bundle bundle = new Bundle();
        bundle.putInt("param_video_id", videoId);
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "Delete_Resources_API");
        }
    }

    @Override
    public void loadTags() {
        getMvpView().showLoading();

        Observable<TagsListModel> apiCall;

        // Both branches ask for tags with the YES flag. Non-co-owners also filter by the batch
        // code, while co-owners pass null for it.
        if (isCoOwner) {
            apiCall = getDataManager()
                    .getTags(getDataManager().getAccessToken(), AppConstants.YesNo.YES.getValue(), null, null);
        } else {
            apiCall = getDataManager()
                    .getTags(getDataManager().getAccessToken(), AppConstants.YesNo.YES.getValue(), batchModel.getBatchCode(), null);
        }

        getCompositeDisposable().add(apiCall
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> onTagsLoaded(model),
                        throwable -> onTagsError(throwable)));
    }

    private void onTagsLoaded(TagsListModel model) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        getMvpView().showTags(model.getTagsList().getList());
    }

    private void onTagsError(Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        if (throwable instanceof RetrofitException) {
            // No bundle is needed because loadTags takes no arguments, so the tag alone drives a
            // retry.
            handleApiError((RetrofitException) throwable, null, "Get_Tags_API");
        }
    }

    @Override
    public void setVideoActive(int videoId, boolean isActive) {
        getMvpView().showLoading();
        // The batch code goes in with the video id, and the body comes from buildHiddenParams.
        getCompositeDisposable().add(getDataManager()
                .setVideoActive(getDataManager().getAccessToken(), batchModel.getBatchCode(), videoId, buildHiddenParams(isActive))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(baseResponseModel -> onActiveStatusChanged(isActive, baseResponseModel),
                        throwable -> onActiveStatusError(videoId, isActive, throwable)));
    }

    private void onActiveStatusChanged(boolean isActive, BaseResponseModel baseResponseModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        // The view receives the state that was requested, not a state read back from the response.
        getMvpView().updateActiveStatus(isActive);
    }

    private void onActiveStatusError(final int videoId, final boolean isActive, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        Bundle bundle = new Bundle();
        bundle.putInt("param_video_id", videoId);
        bundle.putBoolean("PARAM_ACTIVE_INACTIVE", isActive);
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, bundle, "API_ACTIVE_INACTIVE");
        }
    }

    public final JsonObject buildNameParams(String title) {
        JsonObject params = new JsonObject();
        params.addProperty("name", title);
        return params;
    }

    /**
     * Wraps one folder id in a folderIdColl array, for example 7 gives {"folderIdColl":[7]}. Any
     * exception while building is printed and null is returned, and callers pass that result on as
     * the request body.
     */
    public final JsonObject buildFolderIdParams(int folderId) {
        JsonObject params;
        try {
            params = new JsonObject();
            JsonArray paramsArray = new JsonArray();
            paramsArray.add(folderId);
            params.add("folderIdColl", paramsArray);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return params;
    }

    /**
     * Builds a one-element videosIdColl array, for example 42 gives {"videosIdColl":[42]}.
     */
    public final JsonObject buildVideoIdsParams(int videoId) {
        JsonObject params = new JsonObject();
        JsonArray paramsArray = new JsonArray();
        paramsArray.add(videoId);
        params.add("videosIdColl", paramsArray);
        return params;
    }

    public final JsonObject buildHiddenParams(boolean isActive) {
        JsonObject params = new JsonObject();
        // An active item is sent as not hidden
        int flag = isActive ? AppConstants.YesNo.NO.getValue() : AppConstants.YesNo.YES.getValue();
        // Because the flag is inverted, setVideoActive(id, true) sends the NO value under
        // isHidden.
        params.addProperty("isHidden", flag);
        return params;
    }

    public final JsonObject buildTitleParams(String title) {
        JsonObject params = new JsonObject();
        params.addProperty("title", title);
        return params;
    }

    /** The list call's filters, kept in its error bundle so that a retry repeats the same call. */
    private void putListParams(Bundle bundle, String tags, String sortBy, String search) {
        bundle.putString("PARAM_TAGS", tags);
        bundle.putString("PARAM_SORT_BY", sortBy);
        bundle.putString("PARAM_SEARCH", search);
    }

    /**
     * tags, limit and offset are always sent. sortBy, search and studentId are added only when
     * CommonUtils accepts them, and every caller in this class passes -1 for studentId.
     */
    public final JsonObject buildListParams(String tags, int limit, int offset, String sortBy, String search, int studentId) {
        JsonObject params = new JsonObject();
        params.addProperty("tags", tags);
        params.addProperty("limit", limit);
        params.addProperty("offset", offset);
        if (CommonUtils.isValidString(sortBy))
            params.addProperty("sortBy", sortBy);
        if (CommonUtils.isValidString(search))
            params.addProperty("search", search);
        if (CommonUtils.isValidId(studentId))
            params.addProperty("studentId", studentId);
        return params;
    }

    @Override
    public void updateHiddenState(int folderId, boolean isActive) {
        getMvpView().showLoading();
        Observable<BaseResponseModel> apiCall;
        if (isActive) {
            apiCall = getDataManager().activateBatchResources(getDataManager().getAccessToken(), buildFolderIdParams(folderId));
        } else {
            apiCall = getDataManager().deactivateBatchResources(getDataManager().getAccessToken(), buildFolderIdParams(folderId));
        }

        getCompositeDisposable().add(apiCall
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> onFolderHideSuccess(model),
                        throwable -> onFolderHideError(throwable)));
    }

    private void onFolderHideSuccess(BaseResponseModel model) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        // After success the view reloads its list rather than patching the item.
        getMvpView().refreshList();
    }

    private void onFolderHideError(Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        if (throwable instanceof RetrofitException) {
            // Uses the same API_DELETE_FOLDER tag as folder deletion. retryApiCall has no case for
            // that tag, so no retry follows.
            handleApiError((RetrofitException) throwable, null, "API_DELETE_FOLDER");
        }
    }

    @Override
    public boolean isCoOwner() {
        return isCoOwner;
    }

    @Override
    public BatchBaseModel getBatchModel() {
        return batchModel;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public String formatTimeString(String time) {
        // Values containing letters are handed to the chat time formatter
        if (time.matches(".*[a-zA-Z].*")) {
            return ChatTimeFormatter.Companion.getInstance().formatTime(time);
        }
        // Any other value is parsed with the pattern from the time_format_date_chat resource. If
        // parsing gives null, the result is an empty string.
        Date createdOnDate = DateUtils.parseDate(time, getMvpView().getContext().getString(R.string.time_format_date_chat));
        String timeToDisplay = "";
        if (createdOnDate != null) {
            final Calendar createdOnCalenderInstance = Calendar.getInstance();
            createdOnCalenderInstance.setTime(createdOnDate);

            // Builds hours, minutes and seconds separated by colons. A zero field is written as 00
            // without calling padZero, so a midnight time gives 00:00:00.
            if (createdOnCalenderInstance.get(Calendar.HOUR_OF_DAY) != 0) {
                timeToDisplay = timeToDisplay.concat(DateUtils.padZero(String.valueOf(createdOnCalenderInstance.get(Calendar.HOUR_OF_DAY)))).concat(":");
            } else {
                timeToDisplay = timeToDisplay.concat("00:");
            }

            if (createdOnCalenderInstance.get(Calendar.MINUTE) != 0) {
                timeToDisplay = timeToDisplay.concat(DateUtils.padZero(String.valueOf(createdOnCalenderInstance.get(Calendar.MINUTE)))).concat(":");
            } else {
                timeToDisplay = timeToDisplay.concat("00:");
            }

            if (createdOnCalenderInstance.get(Calendar.SECOND) != 0) {
                timeToDisplay = timeToDisplay.concat(DateUtils.padZero(String.valueOf(createdOnCalenderInstance.get(Calendar.SECOND))));
            } else {
                timeToDisplay = timeToDisplay.concat("00");
            }

            if (timeToDisplay.equals("00")) {
                timeToDisplay = "00:00";
            }
        }
        return timeToDisplay;
    }

    @Override
    public void loadDeleteFolder(int folderId, String name) {
        getMvpView().showLoading();
        try {
            getCompositeDisposable().add(getDataManager()
                    .deleteFolder(getDataManager().getAccessToken(), name, buildFolderIdParams(folderId))
                    .subscribeOn(getSchedulerProvider().io())
                    .observeOn(getSchedulerProvider().ui())
                    .subscribe(model -> onDeleteFolderSuccess(model),
                            throwable -> onDeleteFolderError(throwable)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDeleteFolderSuccess(BaseResponseModel model) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        // Success reloads the view's list, as in onFolderHideSuccess.
        getMvpView().refreshList();
    }

    private void onDeleteFolderError(Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getMvpView().hideLoading();
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, null, "API_DELETE_FOLDER");
        }
    }

    @Override
    public void retryApiCall(Bundle bundle, String tag) {
        switch (tag) {
            case "Get_Free_Resources_API": {
                // PARAM_BATCH_ID is what separates load-more failures from fetchResources failures
                // under this shared tag.
                if (bundle.containsKey("PARAM_BATCH_ID")) {
                    loadMoreResources(bundle.getString("PARAM_BATCH_ID"), bundle.getString("PARAM_TAGS"), bundle.getString("PARAM_SORT_BY"), bundle.getString("PARAM_SEARCH"));
                } else {
                    fetchResources(bundle.getString("PARAM_TAGS"), bundle.getString("PARAM_SORT_BY"), bundle.getString("PARAM_SEARCH"));
                }
            }
            break;
            case "Search_Free_Resources_API": {
                searchResources(bundle.getString("PARAM_BATCH_ID"), bundle.getString("PARAM_TAGS"), bundle.getString("PARAM_SORT_BY"), bundle.getString("PARAM_SEARCH"));
            }
            break;
            case "API_BATCH_VIDEO": {
                renameBatchVideo(bundle.getInt("param_video_id"), bundle.getString("PARAM_UPDATED_NAME"), bundle.getInt("PARAM_ITEM_POSITION"));
            }
            break;
            case "API_FREE_RESOURCES_VIDEO": {
                renameFreeResource(bundle.getInt("param_video_id"), bundle.getString("PARAM_UPDATED_NAME"), bundle.getInt("PARAM_ITEM_POSITION"));
            }
            break;
            case "Delete_Resources_API": {
                deleteResource(bundle.getInt("param_video_id"));
            }
            break;
            case "Get_Tags_API": {
                loadTags();
            }
            break;
            case "API_ACTIVE_INACTIVE": {
                setVideoActive(bundle.getInt("param_video_id"), bundle.getBoolean("PARAM_ACTIVE_INACTIVE"));
            }
            break;
        }
    }

    @Override
    public int getFolderId() {
        return folderId;
    }

    @Override
    public void setCoownerSettings(BatchCoownerSettings coownerSettings) {
        this.coownerSettings = coownerSettings;
    }

    @Override
    public AppSharingData getShareabilityData() {
        return shareabilityData;
    }

    @Override
    public boolean isOwner(int uniqueId) {
        // True only when the given id equals the user id returned by the DataManager.
        return uniqueId == getDataManager().getUserId();
    }
}
