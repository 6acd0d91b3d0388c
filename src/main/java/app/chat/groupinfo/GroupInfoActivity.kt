/*
 * Shows a chat group's participants through GroupInfoAdapter and sends every load, edit and retry
 * to the injected GroupInfoContract presenter, which answers through GroupInfoView. When the
 * intent carries no conversation id, onCreate asks the presenter to create the group.
 * onConversationCreated then stores the new id and loads the first page. Until an id exists,
 * paging, renaming, search reloads and participant options return early. A counter of outstanding
 * loaders keeps the progress bar up until every shown loader has been hidden. The bundle and tag
 * of the last API error are kept for the retry button.
 */
package app.chat.groupinfo

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.groupinfo.GroupInfoPresenter.Companion.PARAM_CONVERSATION_ID
import app.chat.groupinfo.GroupInfoPresenter.Companion.PARAM_CONVERSATION_LIST
import app.chat.groupinfo.GroupInfoPresenter.Companion.PARAM_CONVERSATION_NAME
import app.chat.groupinfo.GroupInfoPresenter.Companion.PARAM_CONVERSATION_TYPE
import app.ui.datepicker.AppConstants.YesNo
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.chatV2.ChatUser
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel
import co.tarly.uthly.R
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject

/**
 * A chat group's participants, page by page with search; a manager turns a participant's replies on or off,
 * removes them and renames the group. Started with the conversation's id, name, type and PARAM_CAN_MANAGE
 * (a YesNo value), or with participant ids and a name in place of the id, to create the group first.
 */
class GroupInfoActivity : AppCompatActivity(), GroupInfoView, GroupInfoAdapter.ParticipantActionListener {

    companion object {
        /**
         * Holds a YesNo value rather than a boolean. onCreate treats any value other than YES,
         * including a missing extra, as no management rights.
         */
        const val PARAM_CAN_MANAGE = "PARAM_CAN_MANAGE"

        fun createIntent(context: Context, conversationId: String, name: String, type: Int, canManage: Boolean): Intent =
            Intent(context, GroupInfoActivity::class.java).putExtra(PARAM_CONVERSATION_ID, conversationId)
                .putExtra(PARAM_CONVERSATION_NAME, name).putExtra(PARAM_CONVERSATION_TYPE, type)
                .putExtra(PARAM_CAN_MANAGE, if (canManage) YesNo.YES.value else YesNo.NO.value)

        /**
         * Leaves out the conversation id, which is what makes onCreate call createGroup instead of
         * loading participants. The creator is given management rights.
         */
        fun createGroupIntent(context: Context, name: String, type: Int, participantIds: ArrayList<Int>): Intent =
            Intent(context, GroupInfoActivity::class.java).putExtra(PARAM_CONVERSATION_NAME, name)
                .putExtra(PARAM_CONVERSATION_TYPE, type).putExtra(PARAM_CAN_MANAGE, YesNo.YES.value)
                .putIntegerArrayListExtra(PARAM_CONVERSATION_LIST, participantIds)
    }

    @Inject
    lateinit var presenter: GroupInfoContract<GroupInfoView>

    /**
     * Null until the intent supplies an id or the presenter reports a created conversation. Every
     * action that needs the group returns early while it is null.
     */
    private var conversationId: String? = null
    private var canManage = false
    /**
     * Count of loaders shown and not yet hidden. It is kept from dropping below zero.
     */
    private var loaders = 0
    /**
     * Set by showApiError so the retry button can hand the same request back to the presenter. It
     * is null if no error has been shown yet.
     */
    private var retryBundle: Bundle? = null
    private var retryTag: String? = null

    private lateinit var adapter: GroupInfoAdapter
    private lateinit var etGroupName: EditText
    private lateinit var etSearch: EditText
    private lateinit var progressBar: View
    private lateinit var llEmpty: View
    private lateinit var tvEmptyMessage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as ClassplusApplication).component.inject(this)
        setContentView(R.layout.activity_group_info)
        etGroupName = findViewById(R.id.et_group_name)
        etSearch = findViewById(R.id.et_search)
        progressBar = findViewById(R.id.progress_bar)
        llEmpty = findViewById(R.id.ll_empty)
        tvEmptyMessage = findViewById(R.id.tv_empty_message)
        val btnRename = findViewById<Button>(R.id.btn_rename)
        val rvParticipants = findViewById<RecyclerView>(R.id.rv_participants)

        conversationId = intent.getStringExtra(PARAM_CONVERSATION_ID)
        val name = intent.getStringExtra(PARAM_CONVERSATION_NAME) ?: ""
        val type = intent.getIntExtra(PARAM_CONVERSATION_TYPE, 0)
        // Only the YES value enables managing. The name field becomes editable and the rename
        // button shows only in that case.
        canManage = intent.getIntExtra(PARAM_CAN_MANAGE, YesNo.NO.value) == YesNo.YES.value
        updateGroupName(name)
        etGroupName.isEnabled = canManage
        btnRename.visibility = if (canManage) View.VISIBLE else View.GONE

        adapter = GroupInfoAdapter(this, ArrayList(), this, type, canManage)
        rvParticipants.layoutManager = LinearLayoutManager(this)
        rvParticipants.adapter = adapter
        rvParticipants.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val id = conversationId ?: return
                // Asks for the next page only when the list cannot scroll further down, the
                // presenter reports more pages and no request is running. Repeated scroll events
                // at the bottom therefore start one load.
                if (!recyclerView.canScrollVertically(1) && presenter.hasMoreParticipants() && !presenter.isLoading()) {
                    presenter.getParticipants(false, id, search())
                }
            }
        })
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit reloads from the first page with the trimmed text, so each keystroke
            // starts a new request.
            override fun afterTextChanged(s: Editable?) = notifyData()
        })
        btnRename.setOnClickListener {
            val id = conversationId ?: return@setOnClickListener
            showChatLoaderV2()
            // Sends the trimmed field text as the new name after raising the loader count.
            presenter.updateGroupName(id, etGroupName.text.toString().trim())
        }
        findViewById<View>(R.id.btn_retry).setOnClickListener {
            // Hides the error panel before asking the presenter to replay the stored request.
            llEmpty.visibility = View.GONE
            presenter.retryApiCall(retryBundle, retryTag)
        }

        // Attaches the view before the first request so the presenter can deliver results to it.
        // onDestroy detaches it.
        presenter.onAttach(this)
        val id = conversationId
        // With an id, loads the first page with an empty search. Without one, creates the group
        // from the passed participant ids, or from an empty list if none were given.
        if (id != null) presenter.getParticipants(true, id, "")
        else presenter.createGroup(type, name, intent.getIntegerArrayListExtra(PARAM_CONVERSATION_LIST) ?: arrayListOf())
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    private fun search() = etSearch.text.toString().trim()

    override fun showChatLoaderV2() {
        // Two overlapping requests raise the count to 2. The bar then hides only after
        // hideChatLoaderV2 has been called twice.
        loaders++
        progressBar.visibility = View.VISIBLE
    }

    override fun hideChatLoaderV2() {
        // Clamping at zero means a surplus hide call cannot leave the count negative, which would
        // make a later show need extra hides.
        loaders = maxOf(0, loaders - 1)
        if (loaders == 0) progressBar.visibility = View.GONE
    }

    override fun onConversationCreated(conversationId: String) {
        // Storing the id unlocks paging, rename, search and participant options. It then loads the
        // first page for the current search text.
        this.conversationId = conversationId
        notifyData()
    }

    override fun showSnackBar(message: Int) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show()
    }

    override fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /** Loads the first page again, of the current search. */
    override fun notifyData() {
        conversationId?.let { presenter.getParticipants(true, it, search()) }
    }

    override fun updateParticipantsList(model: ParticipantsResponseModel, clear: Boolean, list: ArrayList<ChatUser>) {
        // Clears the presenter's loading flag so the scroll listener may ask for the next page.
        presenter.setLoading(false)
        adapter.updateList(list, clear)
    }

    override fun updateGroupName(name: String) {
        etGroupName.setText(name)
        title = name
    }

    override fun showApiError(message: String, bundle: Bundle?, tag: String?) {
        // Clears loading as well, so scrolling can try again. The message appears in the empty
        // panel, where the retry button replays the stored request.
        presenter.setLoading(false)
        retryBundle = bundle
        retryTag = tag
        tvEmptyMessage.text = message
        llEmpty.visibility = View.VISIBLE
    }

    override fun onParticipantClicked(participant: ChatUser) {
    }

    override fun onParticipantOptionsClicked(participant: ChatUser) {
        val id = conversationId ?: return
        if (!canManage) return
        // A missing permissions object, or any canReply other than NO, counts as replies on, so
        // the first option offered is to turn them off.
        val repliesOff = participant.permissions?.canReply == YesNo.NO.value
        val items = arrayOf(getString(if (repliesOff) R.string.turn_replies_on else R.string.turn_replies_off),
            getString(R.string.remove_participant))
        AlertDialog.Builder(this).setTitle(participant.name).setItems(items) { _, which ->
            showChatLoaderV2()
            // Option 0 is the reply toggle and sends the opposite status: YES when replies are
            // off, NO when they are on. Any other option removes the participant.
            if (which == 0) presenter.switchReplyStatus(id, participant.id, if (repliesOff) YesNo.YES.value else YesNo.NO.value)
            else presenter.removeParticipant(id, participant.id)
        }.show()
    }
}
