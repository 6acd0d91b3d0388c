/*
 * Turns the given list straight into rows of name text. Taps go through openContent, which routes
 * each item to the DownloadCallback by its content type, and long presses hand videos to
 * onDownloadContent. isPurchased and canDownload are fixed at construction and gate the test and
 * download paths.
 */
package app.ui.onlineoverview.presenter.download

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.course.overview.SubCatContentModel
import app.course.overview.TextRowHolder
import app.ui.datepicker.AppConstants
import app.ui.onlineoverview.presenter.CoursePageListener
import co.classplus.app.data.model.videostore.content.ContentBaseModel

/**
 * A course's free content list: a tap opens the item by its type (video, file or test), a long press
 * downloads a video.
 */
class CourseDownloadHelper(
    private val contents: MutableList<SubCatContentModel>,
    private val callback: DownloadCallback,
    private val isPurchased: Boolean,
    private val canDownload: Boolean,
    private val courseId: Int,
) : RecyclerView.Adapter<TextRowHolder>() {

    /**
     * Implemented by the list's host; the adapter only decides which of these to call.
     */
    interface DownloadCallback {
        fun onDownloadContent(context: Context, contentBaseModel: ContentBaseModel)
        fun onDownloadRequested(contentBaseModel: ContentBaseModel, isLiveClassEligibleForPurchase: Boolean)
        fun startDownload(contentItem: ContentBaseModel, continueDownload: Boolean)
        fun onFileClick(contentBaseModel: ContentBaseModel)
        fun playVideo(contentBaseModel: ContentBaseModel)
        fun openContentDetail(contentBaseModel: ContentBaseModel)
    }

    private var coursePageListener: CoursePageListener? = null

    fun setCoursePageListener(listener: CoursePageListener?) {
        coursePageListener = listener
    }

    fun openContent(context: Context, content: ContentBaseModel, callback: DownloadCallback) {
        when (content.contentType) {
            AppConstants.ContentType.VIDEO.value -> callback.playVideo(content)
            AppConstants.ContentType.FILE.value -> callback.onFileClick(content)
            // A test goes to onDownloadRequested with isPurchased as its eligibility flag; any
            // type other than video, file or test opens the content detail.
            AppConstants.ContentType.TEST.value -> callback.onDownloadRequested(content, isPurchased)
            else -> callback.openContentDetail(content)
        }
    }

    fun downloadContent(context: Context, content: ContentBaseModel, callback: DownloadCallback) {
        // Does nothing when canDownload is false; otherwise it starts a fresh download, never a
        // continued one.
        if (canDownload) callback.startDownload(content, false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TextRowHolder.create(parent)

    override fun onBindViewHolder(holder: TextRowHolder, position: Int) {
        // The listeners below close over this item, so they act on the content bound at this
        // position.
        val content = contents[position]
        holder.textView.text = content.name
        holder.textView.setOnClickListener { openContent(it.context, content, callback) }
        holder.textView.setOnLongClickListener {
            if (content.contentType == AppConstants.ContentType.VIDEO.value) callback.onDownloadContent(it.context, content)
            // Consumes the long press only for videos, so other rows let it pass on.
            content.contentType == AppConstants.ContentType.VIDEO.value
        }
    }

    override fun getItemCount() = contents.size
}
