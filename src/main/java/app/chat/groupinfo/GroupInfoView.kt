/*
 * Declares the callbacks through which the group info presenter drives GroupInfoActivity: loader
 * show and hide, the created conversation, messages, reloads, participant pages and the group
 * name.
 */
package app.chat.groupinfo

import co.classplus.app.data.model.chatV2.ChatUser
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel
import co.classplus.app.ui.base.MvpView

interface GroupInfoView : MvpView {
    fun showChatLoaderV2()
    fun hideChatLoaderV2()
    fun onConversationCreated(conversationId: String)
    fun showSnackBar(message: Int)
    fun showToast(message: String)
    fun notifyData()
    fun updateParticipantsList(model: ParticipantsResponseModel, clear: Boolean, list: ArrayList<ChatUser>)
    fun updateGroupName(name: String)
}
