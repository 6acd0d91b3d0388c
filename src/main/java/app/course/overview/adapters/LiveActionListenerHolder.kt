/*
 * Pages through upcoming live classes as a ViewPager adapter, building a fresh TextView for each
 * page with the title and start time on separate lines and any null part left out. updateItems
 * either replaces or appends the classes and asks the pager to redraw.
 */
package app.course.overview.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.model.videostore.overview.live.UpcomingLiveModel

/**
 * The pages of a course's upcoming live classes, one class a page.
 */
class LiveActionListenerHolder(
    private val context: Context,
    private val callback: ContentCallback,
    private val userId: Int,
) : PagerAdapter() {

    interface ContentCallback {
        fun onContentSelected(contentBaseModel: ContentBaseModel, isOpenChapterDetail: Boolean)
        fun onContentAdded(contentBaseModel: ContentBaseModel)
        fun onContentRemoved(contentBaseModel: ContentBaseModel)
        fun openFreeContent()
    }

    /**
     * The classes in page order, so a page's position is its index here.
     */
    private val lives = ArrayList<UpcomingLiveModel>()
    private var isPurchased = false

    /** Replaces the pages when [reset], else adds to them. */
    fun updateItems(reset: Boolean, isPurchased: Boolean, list: List<UpcomingLiveModel>) {
        if (reset) lives.clear()
        lives.addAll(list)
        this.isPurchased = isPurchased
        notifyDataSetChanged()
    }

    override fun getCount() = lives.size

    /**
     * Each page is keyed by the view that instantiateItem returns, so pages are matched by
     * identity.
     */
    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val live = lives[position]
        val page = TextView(context).apply { text = listOfNotNull(live.title, live.startTime).joinToString("\n") }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    /**
     * Reports every page as gone, so after notifyDataSetChanged the pager destroys and rebuilds
     * all pages instead of keeping stale text.
     */
    override fun getItemPosition(item: Any) = POSITION_NONE
}
