/*
 * Declares what GroupInfoActivity may ask of its presenter: creating a group, paging and searching
 * participants, changing reply rights, removing, renaming and retrying. It also covers a loading
 * flag that the view sets back to false when results or errors arrive.
 */
package app.chat.groupinfo

import android.os.Bundle
import co.classplus.app.ui.base.MvpPresenter

interface GroupInfoContract<V : GroupInfoView> : MvpPresenter<V> {
    fun createGroup(conversationType: Int, conversationName: String, list: ArrayList<Int>)
    fun switchReplyStatus(conversationId: String, participantId: Int, replyStatus: Int)
    fun getParticipants(clear: Boolean, conversationId: String, search: String)
    fun isLoading(): Boolean
    fun hasMoreParticipants(): Boolean
    fun setLoading(isLoading: Boolean)
    fun removeParticipant(conversationId: String, participantId: Int)
    fun updateGroupName(conversationId: String, name: String)
    fun retryApiCall(extras: Bundle?, apiTag: String?)
}

/** A group made here is marked as made from the group screen (conversationSource 8). */
fun shouldSendConversationSource(): Boolean = true
