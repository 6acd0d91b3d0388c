/*
 * Runs the group info screen's server calls: creating a group, toggling a participant's reply
 * permission, paging through participants, removing one and renaming the group. Each call
 * subscribes on the io scheduler, delivers on the ui scheduler and is added to
 * compositeDisposable. On error, each call packs its own arguments into a Bundle under the PARAM_
 * keys and hands it to handleApiError with an API_ tag. retryApiCall reads the same keys back and
 * calls the same method again. Paging state lives in offset, hasMore and loading, which
 * getParticipants updates and which are exposed through isLoading, hasMoreParticipants and
 * setLoading.
 */
package app.chat.groupinfo

import android.os.Bundle
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.chat.CreateConversationResponse
import co.classplus.app.data.model.chatV2.ChatUser
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.tarly.uthly.R
import app.data.DataManager
import app.ui.datepicker.AppConstants.YesNo
import app.utils.rx.SchedulerProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class GroupInfoPresenter<V : GroupInfoView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), GroupInfoContract<V> {

    /**
     * Start index of the next page request. It advances by pageSize only after a full page arrives
     * and returns to 0 in resetPagination.
     */
    private var offset = 0
    /**
     * Written only through setLoading; getParticipants sets it true before each request.
     */
    private var loading: Boolean = false

    /**
     * Serves both as the request limit and as the full-page threshold that decides hasMore.
     */
    @JvmField
    var pageSize = 20

    /**
     * Starts true and is cleared when a page comes back shorter than pageSize.
     */
    @JvmField
    var hasMore = true


    /**
     * Shows the loader before the request. On success the view receives the new conversation id
     * taken from response.conversationDetail.
     */
    override fun createGroup(conversationType: Int, conversationName: String, list: ArrayList<Int>) {
        mvpView.showChatLoaderV2()
        compositeDisposable.add(dataManager.createConversation(dataManager.getAccessToken(), buildCreateGroupRequest(conversationType, conversationName, list))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response: CreateConversationResponse ->
                    mvpView.hideChatLoaderV2()
                    mvpView.onConversationCreated(response.conversationDetail.conversationId)
                }, { error: Throwable ->
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.hideChatLoaderV2()
                    // A non-Retrofit error reaches handleApiError as null. The Bundle keys
                    // match what the API_CREATE_GROUP branch of retryApiCall reads back.
                    handleApiError(error as? RetrofitException, Bundle().apply {
                        putInt(PARAM_CONVERSATION_TYPE, conversationType)
                        putString(PARAM_CONVERSATION_NAME, conversationName)
                        putIntegerArrayList(PARAM_CONVERSATION_LIST, list)
                    }, API_CREATE_GROUP)
                }))
    }

    /**
     * Shows no loader itself but hides it on both outcomes, and on success asks the view to
     * refresh through notifyData.
     */
    override fun switchReplyStatus(conversationId: String, participantId: Int, replyStatus: Int) {
        // Sends canReply only. The empty name and action of -1 make buildParticipantsRequest
        // skip the name and action fields, so the chain falls through to canReply.
        compositeDisposable.add(dataManager.updateReplyStatus(dataManager.getAccessToken(), buildParticipantsRequest(conversationId, participantId, "", replyStatus, -1))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response: BaseResponseModel ->
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    // Only NO gives the snackbar; any other value, YES included, gives the
                    // turned-on toast.
                    if (replyStatus == YesNo.NO.value) {
                        mvpView.showSnackBar(R.string.replies_are_turned_off)
                    } else {
                        mvpView.showToast(ClassplusApplication.context.getString(R.string.replies_are_turned_on))
                    }
                    mvpView.notifyData()
                    mvpView.hideChatLoaderV2()
                }, { error: Throwable ->
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.hideChatLoaderV2()
                    handleApiError(error as? RetrofitException, Bundle().apply {
                        putString(PARAM_CONVERSATION_ID, conversationId)
                        putInt(PARAM_PARTICIPANT_ID, participantId)
                        putInt(PARAM_REPLY_STATUS, replyStatus)
                    }, API_SWITCH_REPLY_STATUS)
                }))
    }

    /**
     * With clear true the offset goes back to 0 before the request is built, so a refresh or a new
     * search always starts at the first page.
     */
    override fun getParticipants(clear: Boolean, conversationId: String, search: String) {
        mvpView.showChatLoaderV2()
        setLoading(true)
        if (clear) {
            resetPagination()
        }
        compositeDisposable.add(dataManager.getParticipants(dataManager.getAccessToken(), conversationId, search, pageSize, offset)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ participantsModel: ParticipantsResponseModel ->
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    // Example with pageSize 20: a page of 20 items sets hasMore and moves offset
                    // from 0 to 20, while 7 items clear hasMore and leave offset as it is. A
                    // missing list changes neither.
                    participantsModel?.participantsResponse?.participantList?.let {
                        if (it.size < pageSize) {
                            setHasMore(false)
                        } else {
                            setHasMore(true)
                            offset += pageSize
                        }
                    }
                    mvpView.hideChatLoaderV2()
                    // The view gets a fresh ArrayList copy, or an empty list when the response has
                    // none, along with the same clear flag this request used.
                    mvpView.updateParticipantsList(participantsModel, clear, participantsModel.participantsResponse?.participantList?.let { ArrayList(it) } ?: arrayListOf())
                }, { error: Throwable ->
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.hideChatLoaderV2()
                    // PARAM_TO_CLEAR is stored, so a retry of a refresh replaces the list again.
                    handleApiError(error as? RetrofitException, Bundle().apply {
                        putBoolean(PARAM_TO_CLEAR, clear)
                        putString(PARAM_CONVERSATION_ID, conversationId)
                        putString(PARAM_QUERY, search)
                    }, API_GET_PARTICIPANTS_LIST)
                }))
    }

    /**
     * isLoading and hasMoreParticipants only report the flags and change no state.
     */
    override fun isLoading(): Boolean {
        return loading
    }

    override fun hasMoreParticipants(): Boolean {
        return hasMore
    }

    override fun setLoading(isLoading: Boolean) {
        this.loading = isLoading
    }

    /**
     * Unlike switchReplyStatus, this uses buildConversationRequest, which sends the id as a list
     * rather than as a single participantId field.
     */
    override fun removeParticipant(conversationId: String, participantId: Int) {
        // participantId becomes a one-element participantIdList. action 0 wins over canReply -1,
        // so the body carries action 0.
        compositeDisposable.add(dataManager.removeParticipants(dataManager.getAccessToken(), buildConversationRequest(conversationId, participantId, "", -1, 0))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response: BaseResponseModel ->
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.showToast(ClassplusApplication.context.getString(R.string.participant_removed))
                    mvpView.notifyData()
                    mvpView.hideChatLoaderV2()
                }, { error: Throwable ->
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.hideChatLoaderV2()
                    handleApiError(error as? RetrofitException, Bundle().apply {
                        putString(PARAM_CONVERSATION_ID, conversationId)
                        putInt(PARAM_PARTICIPANT_ID, participantId)
                    }, API_REMOVE_PARTICIPANT)
                }))
    }

    /**
     * On success the view is given the name that was sent, not a value read from the response.
     */
    override fun updateGroupName(conversationId: String, name: String) {
        // participantId -1 and action -1 leave only the conversation id and conversationName in
        // the body.
        compositeDisposable.add(dataManager.updateConversation(dataManager.getAccessToken(), buildConversationRequest(conversationId, -1, name, -1, -1))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ baseresponsemodel: BaseResponseModel ->
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.updateGroupName(name)
                    mvpView.hideChatLoaderV2()
                }, { error: Throwable ->
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.hideChatLoaderV2()
                    handleApiError(error as? RetrofitException, Bundle().apply {
                        putString(PARAM_CONVERSATION_ID, conversationId)
                        putString(PARAM_GROUP_NAME, name)
                    }, API_UPDATE_GROUP_NAME)
                }))
    }


    /**
     * A null Bundle or an unrecognised tag does nothing. Each branch reads the keys its method
     * stored, so adding a call means matching the keys in both places.
     */
    override fun retryApiCall(extras: Bundle?, apiTag: String?) {
        when (apiTag) {
            API_GET_PARTICIPANTS_LIST -> {
                extras?.apply {
                    this.run {
                        val toClear = getBoolean(PARAM_TO_CLEAR, false)
                        // Missing keys fall back to the defaults given here, e.g. an empty query
                        // or toClear false.
                        val conversationId = getString(PARAM_CONVERSATION_ID, "N/A")
                        val query = getString(PARAM_QUERY, "")
                        getParticipants(toClear, conversationId, query)
                    }
                }
            }
            API_REMOVE_PARTICIPANT -> {
                extras?.apply {
                    this.run {
                        val conversationId = getString(PARAM_CONVERSATION_ID, "N/A")
                        // getInt returns 0 when the key is absent.
                        val participantId = getInt(PARAM_PARTICIPANT_ID)
                        removeParticipant(conversationId, participantId)
                    }
                }
            }
            API_UPDATE_GROUP_NAME -> {
                extras?.apply {
                    this.run {
                        val conversationId = getString(PARAM_CONVERSATION_ID, "N/A")
                        val conversationName = getString(PARAM_GROUP_NAME, "N/A")
                        updateGroupName(conversationId, conversationName)
                    }
                }
            }

            API_SWITCH_REPLY_STATUS->{
                extras?.apply {
                    this.run {
                        val conversationId = getString(PARAM_CONVERSATION_ID, "N/A")
                        val participantId = getInt(PARAM_PARTICIPANT_ID)
                        // If the status is missing, the -1 default makes buildParticipantsRequest
                        // omit canReply, leaving only the conversation and participant ids in the
                        // body.
                        val replyStatus = getInt(PARAM_REPLY_STATUS, -1)
                        switchReplyStatus(conversationId,participantId,replyStatus)
                    }
                }

            }
            API_CREATE_GROUP->{
                extras?.apply{
                    this.run{
                        val conversationType = getInt(PARAM_CONVERSATION_TYPE)
                        val conversationName = getString(PARAM_CONVERSATION_NAME,"")
                        // Restores the participant id list that createGroup's error handler stored
                        // under PARAM_CONVERSATION_LIST.
                        val participantIds = getIntegerArrayList(PARAM_CONVERSATION_LIST) as ArrayList<Int>
                        createGroup(conversationType, conversationName, participantIds)
                    }
                }
            }
        }
    }

    private fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    /**
     * Public, and also called by getParticipants when clear is true.
     */
    fun resetPagination() {
        offset = 0
        setHasMore(true)
    }


    /**
     * Builds the create body with conversationType, conversationName and a participantList array,
     * plus a conversationSource field when shouldSendConversationSource() returns true.
     */
    private fun buildCreateGroupRequest(conversationType: Int, conversationName: String, participantIds: ArrayList<Int>): JsonObject {
        return JsonObject().apply {
            addProperty("conversationType", conversationType)
            addProperty("conversationName", conversationName)
            if (shouldSendConversationSource()) {
                addProperty("conversationSource", 8)
            }
            // The TypeToken gives Gson the element type, so ids 3 and 7 become the JSON array
            // [3,7].
            add("participantList", Gson().toJsonTree(participantIds, object : TypeToken<ArrayList<Int>>() {}.type).asJsonArray)
        }
    }

    /**
     * Only one of name, action and canReply is written, in that priority: a non-empty name, then an
     * action other than -1, then a canReply other than -1. -1 means leave the field out. The
     * name argument fills conversationName.
     */
    private fun buildConversationRequest(_conversationId: String, participantId: Int, name: String, canReply: Int, action: Int): JsonObject {
        return JsonObject().apply {
            addProperty("_conversationId", _conversationId)
            // Example: participantId 42 becomes participantIdList [42], and -1 leaves the field
            // out.
            if (participantId != -1) {
                add("participantIdList", Gson().toJsonTree(arrayListOf(participantId), object : TypeToken<ArrayList<Int>>() {}.type).asJsonArray)
            }
            if (name.length > 0) {
                addProperty("conversationName", name)
            } else if (action != -1) {
                addProperty("action", action)
            } else if (canReply != -1) {
                addProperty("canReply", canReply)
            }

        }
    }

    /**
     * Follows the same -1 and empty-name rules and field priority as buildConversationRequest, but
     * the participant goes in as a single participantId number, e.g. 42, not as a list.
     */
    private fun buildParticipantsRequest(_conversationId: String, participantId: Int, name: String, canReply: Int, action: Int): JsonObject {
        return JsonObject().apply {
            addProperty("_conversationId", _conversationId)
            if (participantId != -1) {
                addProperty("participantId", participantId)
            }
            if (name.length > 0) {
                addProperty("conversationName", name)
            } else if (action != -1) {
                addProperty("action", action)
            } else if (canReply != -1) {
                addProperty("canReply", canReply)
            }
        }
    }

    /**
     * The PARAM_ keys link each error Bundle to the matching branch of retryApiCall, and the API_
     * tags choose that branch. Renaming a key or tag on one side alone breaks the retry.
     */
    companion object {
        const val PARAM_CONVERSATION_ID = "PARAM_CONVERSATION_ID"
        const val PARAM_PARTICIPANT_ID = "PARAM_PARTICIPANT_ID"
        const val PARAM_CONVERSATION_TYPE = "PARAM_CONVERSATION_TYPE"
        const val PARAM_CONVERSATION_NAME = "PARAM_CONVERSATION_NAME"
        const val PARAM_CONVERSATION_LIST = "PARAM_CONVERSATION_LIST"
        const val PARAM_REPLY_STATUS = "PARAM_REPLY_STATUS"
        const val PARAM_GROUP_NAME = "PARAM_GROUP_NAME"
        const val PARAM_QUERY = "PARAM_QUERY"
        const val PARAM_TO_CLEAR = "PARAM_TO_CLEAR"

        const val API_CREATE_GROUP = "API_CREATE_GROUP"
        const val API_SWITCH_REPLY_STATUS = "API_SWITCH_REPLY_STATUS"
        const val API_GET_PARTICIPANTS_LIST = "API_GET_PARTICIPANTS_LIST"
        const val API_REMOVE_PARTICIPANT = "API_REMOVE_PARTICIPANT"
        const val API_UPDATE_GROUP_NAME = "API_UPDATE_GROUP_NAME"
    }
}
