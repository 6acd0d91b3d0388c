/*
 * Shows a ranked leaderboard for a test, a batch test or a course content, choosing which by the
 * view type string in the fragment arguments. The factory methods pack ids into a Bundle, and
 * onViewReady unpacks them into the public fields, sets up the list and requests the first page
 * from the presenter. Scrolling to the last row asks for the next page, but only while the
 * presenter is idle and reports more rows. For the INSTITUTE type, the presenter's batch list
 * fills a bottom-sheet filter, and the applied selection in selectedBatchIds is sent with every
 * test fetch. A host activity that implements ParentCallback is told when share and download can
 * be used, and captureLeaderboard draws up to five rows into a bitmap for sharing.
 */
package app.leaderboard.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseFragment
import app.ui.modules.common.decoration.DividerDecoration
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.leaderboard.Leaderboard
import co.classplus.app.data.model.leaderboard.WhatsAppSharingContent
import co.tarly.uthly.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_leader_board.*
import kotlinx.android.synthetic.main.layout_bottom_sheet_payment_filters.view.*

class LeaderboardFragment: BaseFragment(), LeaderboardView {

    companion object{

        /**
         * Bundle keys shared by the factories and onViewReady, which reads each one back with -1
         * as the default when a factory did not set it.
         */
        private const val PARAM_TYPE_VIEW = "PARAM_TYPE_VIEW"
        private const val PARAM_TEST_ID = "PARAM_TEST_ID"
        private const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        private const val PARAM_LIMIT = "PARAM_LIMIT"
        private const val PARAM_CONTENT_ID = "PARAM_CONTENT_ID"
        private const val PARAM_BATCH_TEST_ID = "PARAM_BATCH_TEST_ID"

        /**
         * Sets only the type and test id, so onViewReady leaves limit, batch test id, course id
         * and content id at -1.
         */
        fun newInstance(type: String, testId: Int): LeaderboardFragment {
            val args = Bundle()
            args.putString(PARAM_TYPE_VIEW, type)
            args.putInt(PARAM_TEST_ID, testId)
            val fragment = LeaderboardFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Used for test leaderboards that need a page limit and a batch test id; no course or
         * content id is stored.
         */
        fun newTestInstance(
            limit: Int,
            type: String,
            testId: Int,
            batchTestId: Int
        ):LeaderboardFragment{
            val args = Bundle()
            args.putString(PARAM_TYPE_VIEW, type)
            args.putInt(PARAM_TEST_ID, testId)
            args.putInt(PARAM_LIMIT, limit)
            args.putInt(PARAM_BATCH_TEST_ID, batchTestId)
            val fragment = LeaderboardFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * No test id is stored, so testId stays -1, and the COURSE branch of loadLeaderboard never
         * reads it.
         */
        fun newCourseInstance(
            limit: Int,
            contentId: Int,
            courseId: Int,
            type: String
        ): LeaderboardFragment {
            val args = Bundle()
            args.putString(PARAM_TYPE_VIEW, type)
            args.putInt(PARAM_LIMIT, limit)
            args.putInt(PARAM_COURSE_ID, courseId)
            args.putInt(PARAM_CONTENT_ID, contentId)
            val fragment = LeaderboardFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Same as newTestInstance without a limit, so limit reads back as -1 and is passed to the
         * presenter as -1.
         */
        fun newBatchTestInstance(
            type: String,
            testId: Int,
            batchTestId: Int
        ):LeaderboardFragment{
            val args = Bundle()
            args.putString(PARAM_TYPE_VIEW, type)
            args.putInt(PARAM_TEST_ID, testId)
            args.putInt(PARAM_BATCH_TEST_ID, batchTestId)
            val fragment = LeaderboardFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // Injected and attached in bindPresenter, which runs from onCreateView; any use before that
    // hits an uninitialised lateinit.
    @Inject
    lateinit var presenter: LeaderboardPresenter<LeaderboardView>

    private var adapter: LeaderboardAdapter? = null
    private var filterAdapter: FilterAdapter? = null

    // Holds the type read from the arguments. Only INSTITUTE, BATCH and COURSE trigger a fetch;
    // null or any other value makes loadLeaderboard do nothing.
    var viewType: String? = null
    var testId: Int = -1
    var batchTestId: Int = -1
    private var defaultIndex: Int = -1
    var courseId: Int = -1
    var contentId: Int = -1
    var limit: Int = -1

    private var filterDialog: BottomSheetDialog? = null

    // Filled only once, from the first non-empty list given to setFilterItems; later lists are
    // ignored while this is non-empty.
    private val filterItems = ArrayList<NameId>()
    // Holds every row loaded since the last first-page load; the adapter is only given each new
    // page.
    private val leaderboardItems = ArrayList<Leaderboard>()
    // Holds the batch selection last confirmed with Apply. The sheet's show listener restores the
    // adapter to this set, so changes that were not applied are lost when the sheet is reopened.
    val selectedBatchIds = HashSet<Int>()
    var filterCount = 0
    // Mirrors the select-all toggle so that its label can be restored each time the sheet is
    // shown.
    var allSelected =  false
    private var parentCallback: ParentCallback? = null

    interface ParentCallback {
        fun updateActionButtons(isShareEnabled: Boolean, isDownloadEnabled: Boolean)
    }

    // Share is enabled only when the presenter has a share message. Download follows the selection
    // flag.
    override fun onSelectionChanged(isSelectionEnabled: Boolean) {
        parentCallback?.updateActionButtons(presenter.getShareMessage() != null, isSelectionEnabled)
    }

    fun buildSharingContent(): WhatsAppSharingContent {
        // Pairs the captured image, which may be null, with the presenter's share message, which
        // may also be null.
        return WhatsAppSharingContent(captureLeaderboard(), presenter.getShareMessage())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Only a host that implements the interface receives button updates; any other host is
        // left with a null callback, which is never called.
        if(context is ParentCallback) {
            parentCallback = context
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_leader_board, container, false)
        // The presenter is injected and attached before the view is returned, so that it exists
        // when onViewReady starts the first fetch.
        bindPresenter(view)
        return view
    }

    override fun onViewReady(view: View) {
        arguments?.let { bundle ->
            viewType = bundle.getString(PARAM_TYPE_VIEW)
            testId = bundle.getInt(PARAM_TEST_ID, -1)
            batchTestId = bundle.getInt(PARAM_BATCH_TEST_ID, -1)
            limit = bundle.getInt(PARAM_LIMIT, -1)
            courseId = bundle.getInt(PARAM_COURSE_ID, -1)
            contentId = bundle.getInt(PARAM_CONTENT_ID, -1)
            // Only the INSTITUTE type can filter by batch; every other type hides the filter row.
            if (viewType == "INSTITUTE") {
                ll_filters.visibility = View.VISIBLE
                tv_filters.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_filter_outline,
                        0
                )
            } else {
                ll_filters.visibility = View.GONE
            }
        }


        tv_filters.setOnClickListener {
            // Does nothing until setFilterItems has built the dialog, because filterDialog stays
            // null until then.
            filterDialog?.show()
        }

        adapter = LeaderboardAdapter(requireContext(), ArrayList())
        rv_leaderboard.adapter = adapter
        rv_leaderboard.layoutManager = LinearLayoutManager(context)
        rv_leaderboard.addItemDecoration(DividerDecoration(ContextCompat.getDrawable(requireActivity(), R.drawable.divider)!!))
        filterAdapter = FilterAdapter()
        // Starts with isFirst false; the list is still empty, so nothing needs clearing.
        loadLeaderboard(false, limit)
        rv_leaderboard.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Adding one turns the last visible index into a count. For example, with 20 rows
                // and row 19 visible, 20 equals the item count, so the end has been reached.
                val position = layoutManager.findLastVisibleItemPosition() + 1
                val size = rv_leaderboard.adapter?.itemCount
                if (size != null && position == size && !presenter.isLoading()) {
                    if (presenter.canLoadMore()) {
                        // A general hasMoreItems wins first. Only when it is false does a COURSE
                        // view check hasMoreCourseItems; other types then load nothing.
                        when {
                            presenter.hasMoreItems() -> {
                                loadLeaderboard(false, limit)
                            }
                            viewType.equals("COURSE") -> {
                                if (presenter.hasMoreCourseItems()) {
                                    loadLeaderboard(false, limit)
                                }
                            }

                        }
                    }
                }
            }
        })


        leader_swipe_refresh_layout.setOnRefreshListener {
            loadLeaderboard(true, limit)
            // The swipe spinner is turned off right after the request is issued, without waiting
            // for the result.
            leader_swipe_refresh_layout.isRefreshing = false
        }
    }

    // Builds the filter bottom sheet; the filters button shows it.
    fun showFilterDialog() {
        filterDialog = BottomSheetDialog(requireContext())
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_payment_filters,
                null)
        val heading = view.tv_heading
        view.apply {
            heading.text = getString(R.string.filters)
            tv_batches_count.text = getString(R.string.batches)
            ll_date.visibility = View.GONE
        }
        val closeButton = view.iv_close
        val resetButton = view.tv_clear_all
        val allButton = view.tv_select_all
        val filterButton = view.btn_apply_payment_filter
        val rvFilter = view.rv_batches

        // Keeps the sheet's heading and select-all label in step with selection changes made
        // inside the adapter.
        filterAdapter?.let { adapter ->
            adapter.setListener(object : FilterAdapter.FilterListener {
                override fun onAllSelectedChanged(selected: Boolean) {
                    if (selected) {
                        allSelected = true
                        allButton.text = getString(R.string.deselect_all_caps)
                    } else {
                        allSelected = false
                        allButton.text = getString(R.string.select_all_caps)
                    }
                }

                override fun onFilterCountChanged(count: Int) {
                    if (count > 0) {
                        // Show filter count to show to user
                        heading.text = String.format(getString(R.string.filters_with_size), count)
                    } else {
                        heading.text = getString(R.string.filters)
                    }
                }

            })
        }

        filterDialog?.setOnShowListener {
            if (allSelected) {
                allButton.text = getString(R.string.deselect_all_caps)
            } else {
                allButton.text = getString(R.string.select_all_caps)
            }
            // Clears what was ticked but not applied, then re-ticks the committed set.
            filterAdapter?.resetSelection()
            filterAdapter?.setSelectedIds(selectedBatchIds)
        }

        allButton.setOnClickListener {
            if (allSelected) {
                allButton.text = getString(R.string.select_all_caps)
                allSelected = false
                filterAdapter?.deselectAll()
            } else {
                allButton.text = getString(R.string.deselect_all_caps)
                allSelected = true
                filterAdapter?.selectAll()
            }
        }

        filterButton.setOnClickListener {
            val filters = filterAdapter?.getSelectedIds()
            // Replaces the committed set with the adapter's current picks; a null result leaves it
            // empty, meaning no batch filter.
            selectedBatchIds.clear()
            filters?.let { items ->
                selectedBatchIds.addAll(items) }
            // The filter button's colour and icon show whether any batch filter is active.
            if (selectedBatchIds.size > 0) {
                tv_filters.setTextColor(ContextCompat.getColor(requireContext(), R.color.royalblue))
                tv_filters.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_filter_green_dot_color_blue,
                        0
                )
            } else {
                tv_filters.setTextColor(
                        ContextCompat.getColor(
                                requireContext(),
                                R.color.colorSecondaryText
                        )
                )
                tv_filters.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_filter_outline,
                        0
                )
            }
            // Reloads from the first page, so the list is rebuilt under the new filter before the
            // sheet closes.
            loadLeaderboard(true, limit)
            filterDialog?.cancel()
        }

        // Only clears the sheet's state; selectedBatchIds and the list stay as they were until
        // Apply is pressed.
        resetButton.setOnClickListener {
            heading.text = getString(R.string.filters)
            filterCount = 0
            filterAdapter?.deselectAll()
        }

        closeButton.setOnClickListener {
            filterDialog?.cancel()
        }

        // Nested scrolling is turned off, so the sheet handles scrolling instead of the inner
        // batch list.
        rvFilter.isNestedScrollingEnabled = false
        rvFilter.adapter = filterAdapter
        rvFilter.layoutManager = LinearLayoutManager(activity)

        filterDialog?.apply {
            setContentView(view)
        }

    }

    // INSTITUTE passes -1 in place of a batch test id, while BATCH passes the stored one. Both
    // send the current filter set and limit. COURSE ignores both the filter and the limit.
    fun loadLeaderboard(isFirst: Boolean, limit: Int) {
        viewType?.let { type ->
            when (type) {
                "INSTITUTE" -> {
                    presenter.fetchTestLeaderboard(isFirst, testId, -1, selectedBatchIds, limit)
                }
                "BATCH" -> {
                    presenter.fetchTestLeaderboard(isFirst, testId, batchTestId, selectedBatchIds, limit)
                }
                "COURSE" -> {
                    presenter.fetchCourseLeaderboard(isFirst, courseId, contentId)
                }
            }
        }
    }

    override fun showRefreshIndicator() {
        val refreshLayout = leader_swipe_refresh_layout

        // The synthetic view lookup can be null once the view is gone, so a late call from the
        // presenter is skipped.
        if (refreshLayout != null) {
            if (!refreshLayout.isRefreshing) {
                refreshLayout.isRefreshing = true
            }
        }
    }

    override fun hideRefreshIndicator() {
        val refreshLayout = leader_swipe_refresh_layout

        if (refreshLayout != null) {
            if (refreshLayout.isRefreshing) {
                refreshLayout.isRefreshing = false
            }
        }
    }

    // Builds the filter sheet only on the first non-empty list for an INSTITUTE view. An empty
    // list hides the button, and any other type always hides it.
    override fun setFilterItems(items: ArrayList<NameId>) {
        if (viewType == "INSTITUTE") {
            if (items.isEmpty()) {
                tv_filters.visibility = View.GONE
            } else {
                if (filterItems.isEmpty()) {
                    filterItems.addAll(items)
                    tv_filters.visibility = View.VISIBLE
                    filterAdapter?.setItems(items)
                    showFilterDialog()
                }
            }
        } else {
            tv_filters.visibility = View.GONE
        }
    }

    // Renders at most five rows. For example, 12 rows give size 5, and 3 rows give size 3. An
    // adapter with no rows, or no adapter, yields null.
    fun captureLeaderboard(): Bitmap? {
        val leaderboardList = rv_leaderboard
        if (leaderboardList.adapter == null) {
            return null
        }
        val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> =
            leaderboardList.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        var size = adapter.itemCount
        if (size > 4) {
            size = 5
        }
        if (size < 1) {
            return null
        }
        var bigBitmap: Bitmap? = null

        // One holder is created with view type 0 and then rebound for each row, so every row is
        // drawn with that type's layout.
        val holder = adapter.createViewHolder(
            leaderboardList, 0
        )
        adapter.onBindViewHolder(holder, 0)

        val itemView: View = holder.itemView
        // The row is measured at the list's width with free height. That single height sets the
        // bitmap size and the offset of every row; later binds are not measured again.
        itemView.measure(
            View.MeasureSpec.makeMeasureSpec(
                leaderboardList.width,
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        itemView.layout(0, 0, itemView.measuredWidth, itemView.measuredHeight)
        // With five rows of 120 px, the bitmap is the list's width by 600 px.
        bigBitmap = Bitmap.createBitmap(
            leaderboardList.measuredWidth,
            itemView.measuredHeight * (size),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bigBitmap)
        // The background is painted white so that any transparent parts of a row come out white in
        // the image.
        canvas.drawColor(Color.WHITE)
        val paint = Paint()
        var iHeight = 0

        itemView.isDrawingCacheEnabled = true
        itemView.buildDrawingCache()
        canvas.drawBitmap(itemView.drawingCache, 0f, iHeight.toFloat(), paint)
        iHeight += itemView.measuredHeight
        itemView.isDrawingCacheEnabled = false
        itemView.destroyDrawingCache()

        // Row 0 was drawn above; each later row is rebound into the same view and drawn one row
        // height lower.
        for (i in 1 until size) {
            adapter.onBindViewHolder(holder, i)
            itemView.isDrawingCacheEnabled = true
            itemView.buildDrawingCache()
            canvas.drawBitmap(itemView.drawingCache, 0f, iHeight.toFloat(), paint)
            iHeight += itemView.measuredHeight
            itemView.isDrawingCacheEnabled = false
            itemView.destroyDrawingCache()
        }
        return bigBitmap
    }

    override fun onLeaderboardLoaded(isFirst: Boolean, items: ArrayList<Leaderboard>) {
        // Clears the loading flag that the scroll listener checks before asking for more.
        presenter.setLoading(false)
        if (isFirst) {
            // A first-page load replaces everything, so both the adapter and the running list are
            // emptied first.
            adapter?.clear()
            leaderboardItems.clear()
        }
        leaderboardItems.addAll(items)
        // The empty state depends on the total row count, so an empty later page keeps existing
        // rows on screen.
        if (leaderboardItems.isEmpty()) {
            ll_no_students.visibility = View.VISIBLE
            rv_leaderboard.visibility = View.GONE
        } else {
            ll_no_students.visibility = View.GONE
            rv_leaderboard.visibility = View.VISIBLE
            adapter?.addItems(items)
        }
    }

    override fun onSessionEnded() {
    }

    // A result that arrives after the view is gone finds the presenter detached and is dropped; a
    // new view attaches it again in bindPresenter.
    override fun onDestroyView() {
        // Detaches before the view is torn down, so presenter callbacks do not reach the destroyed
        // views.
        presenter.onDetach()
        super.onDestroyView()
    }


    fun bindPresenter(view: View) {
        // The component may be null, in which case nothing is injected, and the next line then
        // fails on the uninitialised presenter.
        getActivityComponent()?.inject(this)
        presenter.onAttach(this)
    }
}
