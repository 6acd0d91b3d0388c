/*
 * Lists a batch's free resources and hands every network action to the injected presenter, which
 * answers through the BatchFreeResourcesView callbacks. initViews feeds the batch, owner, folder
 * and co-owner settings from the arguments into the presenter, and loadData then fetches tags and
 * the first page. Pages are appended to the shared items list as the list reaches its bottom. A
 * search or refresh first clears both that list and the presenter's paging. Row actions store the
 * row's position in the presenter, and the later rename and hide callbacks update the row at that
 * stored position.
 */
package app.freeresources.batch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.DataManager
import app.freeresources.batch.BatchFreeResourcesActivity.Companion.PARAM_BATCH_CODE
import app.freeresources.batch.BatchFreeResourcesActivity.Companion.PARAM_BATCH_ID
import app.freeresources.batch.BatchFreeResourcesActivity.Companion.PARAM_BATCH_OWNER_ID
import app.freeresources.batch.BatchFreeResourcesActivity.Companion.PARAM_COOWNER_SETTINGS
import app.freeresources.batch.BatchFreeResourcesActivity.Companion.PARAM_FOLDER_DELETED
import app.freeresources.batch.BatchFreeResourcesActivity.Companion.PARAM_FOLDER_ID
import app.ui.base.BaseFragment
import app.ui.datepicker.AppConstants
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.resources.FreeResourceV2ApiModel
import co.classplus.app.data.model.resources.FreeResourceV2ApiModel.ResourceItem
import co.tarly.uthly.R
import javax.inject.Inject

/**
 * A batch's free resources, or those of one of its folders: folders, videos and files page by page (newest
 * first), a search by name, the batch's tags, and each row's rename, hide or show, and delete. Tapping a
 * folder opens it in a screen of its own.
 */
class BatchFreeResourcesFragment : BaseFragment(), BatchFreeResourcesView {

    companion object {
        const val SORT_BY = "createdAt"
    }

    @Inject
    lateinit var presenter: BatchFreeResourcesMvpPresenter<BatchFreeResourcesView>

    @Inject
    lateinit var dataManager: DataManager

    /**
     * Rows in display order. The adapter reads this list directly, so every change to it must be
     * followed by a notify call.
     */
    private val items = ArrayList<ResourceItem>()
    /** The calls that failed since the last retry, each with its bundle and tag. */
    private val failedCalls = ArrayList<Pair<Bundle?, String>>()
    private var batchId = ""
    /**
     * Last submitted query, null until the first search. Paging and refresh reuse it, so later
     * pages match the same query.
     */
    private var search: String? = null

    private lateinit var tvTags: TextView
    private lateinit var etSearch: EditText
    private lateinit var llRename: View
    private lateinit var etNewName: EditText
    private lateinit var llError: View
    private lateinit var tvErrorMessage: TextView
    private lateinit var rvResources: RecyclerView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_batch_free_resources, container, false)

    /**
     * Presenter state is set before any request: first this view, then batch model, co-owner flag,
     * folder id and settings. The co-owner flag is the negation of isOwner for the owner-id
     * argument. A missing batch id reads as -1 everywhere it is used.
     */
    override fun initViews(view: View) {
        val args = requireArguments()
        batchId = args.getInt(PARAM_BATCH_ID, -1).toString()
        dataManager.setCurrentBatchId(args.getInt(PARAM_BATCH_ID, -1))
        presenter.onAttach(this)
        presenter.setBatchModel(BatchBaseModel().apply {
            setBatchId(args.getInt(PARAM_BATCH_ID, -1))
            batchCode = args.getString(PARAM_BATCH_CODE)
        })
        presenter.setCoOwner(!presenter.isOwner(args.getInt(PARAM_BATCH_OWNER_ID, -1)))
        presenter.setFolderId(args.getInt(PARAM_FOLDER_ID, 0))
        @Suppress("DEPRECATION")
        presenter.setCoownerSettings(args.getParcelable(PARAM_COOWNER_SETTINGS))

        tvTags = view.findViewById(R.id.tv_tags)
        etSearch = view.findViewById(R.id.et_search)
        llRename = view.findViewById(R.id.ll_rename)
        etNewName = view.findViewById(R.id.et_new_name)
        llError = view.findViewById(R.id.ll_error)
        tvErrorMessage = view.findViewById(R.id.tv_error_message)
        rvResources = view.findViewById(R.id.rv_resources)
        rvResources.layoutManager = LinearLayoutManager(requireContext())
        rvResources.adapter = ResourceAdapter()
        rvResources.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Loads the next page only when the list cannot scroll further down, more pages
                // exist and no request is running. Without the loading check, each scroll event at
                // the bottom would send another request.
                if (!recyclerView.canScrollVertically(1) && presenter.hasMore() && !presenter.isLoading()) {
                    presenter.loadMoreResources(batchId, null, SORT_BY, search)
                }
            }
        })
        view.findViewById<View>(R.id.btn_search).setOnClickListener {
            // The query is trimmed, and rows and paging are cleared first so results don't append
            // to the old rows.
            search = etSearch.text.toString().trim()
            clearList()
            presenter.searchResources(batchId, null, SORT_BY, search)
        }
        view.findViewById<View>(R.id.btn_save_name).setOnClickListener { rename() }
        view.findViewById<View>(R.id.btn_retry).setOnClickListener {
            llError.visibility = View.GONE
            // Copied and cleared before replaying, so calls that fail again during the retry land
            // in the emptied list rather than the one being iterated.
            val calls = failedCalls.toList()
            failedCalls.clear()
            calls.forEach { presenter.retryApiCall(it.first, it.second) }
        }
    }

    override fun loadData() {
        setDataLoaded(true)
        presenter.loadTags()
        refreshList()
    }

    override fun onDestroyView() {
        presenter.onDetach()
        super.onDestroyView()
    }

    /**
     * Paging and rows are reset together so the next page request starts a fresh list.
     */
    private fun clearList() {
        presenter.resetPaging()
        items.clear()
        rvResources.adapter?.notifyDataSetChanged()
    }

    /**
     * Takes the row at the position the presenter stored when the rename panel opened. Videos go
     * to the video rename call and every other type to the free-resource one. The panel hides
     * before the request, and the name is only trimmed.
     */
    private fun rename() {
        val position = presenter.getPosition()
        val item = items[position]
        val name = etNewName.text.toString().trim()
        llRename.visibility = View.GONE
        if (item.type == ResourceItem.VIDEO) presenter.renameBatchVideo(item.id, name, position)
        else presenter.renameFreeResource(item.id, name, position)
    }

    /**
     * Nothing is deleted until the positive button is pressed. Folders then go to loadDeleteFolder
     * with their name, and any other type to deleteResource.
     */
    private fun confirmDelete(item: ResourceItem) {
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.delete_confirmation, item.name))
            .setPositiveButton(R.string.delete) { _, _ ->
                if (item.type == ResourceItem.FOLDER) presenter.loadDeleteFolder(item.id, item.name)
                else presenter.deleteResource(item.id)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun refreshList() {
        clearList()
        presenter.loadMoreResources(batchId, null, SORT_BY, search)
    }

    /**
     * Appends folders before videos within each page. With two pages the rows therefore run
     * folders1, videos1, folders2, videos2, not all folders first.
     */
    override fun showResources(model: FreeResourceV2ApiModel) {
        items.addAll(model.data.folders)
        items.addAll(model.data.videos)
        rvResources.adapter?.notifyDataSetChanged()
    }

    override fun updateItemName(title: String, message: String?, position: Int) {
        items[position].name = title
        rvResources.adapter?.notifyItemChanged(position)
        message?.let { showToast(it) }
    }

    override fun showMessage(message: Int) {
        showToast(message)
    }

    override fun setFolderDeleted(deleted: Boolean) {
        requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra(PARAM_FOLDER_DELETED, deleted))
    }

    override fun finishActivity() {
        requireActivity().finish()
    }

    /**
     * Joins tags with commas into one label. An empty list hides the line instead of showing an
     * empty label.
     */
    override fun showTags(tags: ArrayList<String>) {
        tvTags.text = getString(R.string.tags_list, tags.joinToString(", "))
        tvTags.visibility = if (tags.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Stores the flag inverted: active writes NO to isHidden and inactive writes YES. The row
     * changed is the one at the position set when hide or show was tapped.
     */
    override fun updateActiveStatus(isActive: Boolean) {
        items[presenter.getPosition()].isHidden = if (isActive) AppConstants.YesNo.NO.value else AppConstants.YesNo.YES.value
        rvResources.adapter?.notifyItemChanged(presenter.getPosition())
    }

    /**
     * Every failure is queued, but the message shows only the latest one. Retry then replays the
     * whole queue.
     */
    override fun showApiError(message: String, bundle: Bundle?, tag: String) {
        failedCalls.add(bundle to tag)
        tvErrorMessage.text = message
        llError.visibility = View.VISIBLE
    }

    private inner class ResourceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_free_resource, parent, false)) {}

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val view = holder.itemView
            val folder = item.type == ResourceItem.FOLDER
            val hidden = item.isHidden == AppConstants.YesNo.YES.value
            view.findViewById<TextView>(R.id.tv_resource_name).text = item.name
            val type = getString(when (item.type) {
                ResourceItem.FOLDER -> R.string.folder
                ResourceItem.VIDEO -> R.string.video
                else -> R.string.file
            })
            view.findViewById<TextView>(R.id.tv_resource_type).text = if (hidden) getString(R.string.hidden_item, type) else type
            view.findViewById<TextView>(R.id.tv_resource_time).text = item.duration?.let { presenter.formatTimeString(it) }.orEmpty()
            view.findViewById<View>(R.id.tv_rename).apply {
                visibility = if (folder) View.GONE else View.VISIBLE
                setOnClickListener {
                    // bindingAdapterPosition is read at click time, so the stored index stays
                    // current even after rows move.
                    presenter.setPosition(holder.bindingAdapterPosition)
                    etNewName.setText(item.name)
                    llRename.visibility = View.VISIBLE
                }
            }
            view.findViewById<TextView>(R.id.tv_hide).apply {
                visibility = if (folder || item.type == ResourceItem.VIDEO) View.VISIBLE else View.GONE
                setText(if (hidden) R.string.show else R.string.hide)
                setOnClickListener {
                    presenter.setPosition(holder.bindingAdapterPosition)
                    // The current hidden flag is passed as the active argument. A hidden item's
                    // tap therefore asks to make it active, and a shown item's tap asks to hide
                    // it.
                    if (folder) presenter.updateHiddenState(item.id, hidden) else presenter.setVideoActive(item.id, hidden)
                }
            }
            view.findViewById<View>(R.id.tv_delete).setOnClickListener { confirmDelete(item) }
            // Only folder rows open anything: a new screen with the same arguments plus this
            // folder's id, so the batch and settings carry into the subfolder.
            view.setOnClickListener(if (!folder) null else View.OnClickListener {
                startActivity(Intent(requireContext(), BatchFreeResourcesActivity::class.java)
                    .putExtras(requireArguments()).putExtra(PARAM_FOLDER_ID, item.id))
            })
        }
    }
}
