/*
 * Holds one content item's fixed details, passed to the constructor, plus mutable fields that are
 * written only through setters and not read anywhere in the class. The mutable fields start from
 * markers rather than real values. The download status, download id and available video count
 * start at -1. The path and the folder, batch and course ids start as the string "-1". The two
 * limited flags start at 0, and the rest start at null.
 */
package app.core.main.data.db.model

/**
 * A content item kept on the device: what it is, where it plays from, its limits and its download.
 */
class ContentItem(
    val id: String,
    val name: String?,
    val description: String?,
    val contentStatus: Int,
    val contentType: String,
    val url: String?,
    val positionInFolder: Int,
    val resourceId: String?,
    val durationInMiliSecond: Long,
) {
    private var host: String? = null
    private var lastSeek: Long? = null
    /**
     * Starts at -1 rather than 0, so an unset count can be told apart from zero videos available.
     */
    private var videoCountAvailable = -1
    private var videoDurationAvailable: Long? = null
    private var videoMaxDuration: Long? = null
    private var videoMaxCount: Int? = null
    private var countLimited = 0
    private var durationLimited = 0
    private var securedDownloads: Int? = null
    private var downloadStatus = -1
    private var downloadId = -1L
    private var filePath = "-1"
    private var folderId = "-1"
    private var batchId = "-1"
    private var courseId = "-1"

    fun setHost(host: String?) { this.host = host }
    fun setLastSeek(lastSeek: Long?) { this.lastSeek = lastSeek }
    fun setVideoCountAvailable(count: Int) { videoCountAvailable = count }
    fun setVideoDurationAvailable(duration: Long?) { videoDurationAvailable = duration }
    fun setVideoMaxDuration(duration: Long?) { videoMaxDuration = duration }
    fun setVideoMaxCount(count: Int?) { videoMaxCount = count }
    fun setCountLimited(limited: Int) { countLimited = limited }
    fun setDurationLimited(limited: Int) { durationLimited = limited }
    fun setSecuredDownloads(secured: Int?) { securedDownloads = secured }
    fun setDownloadStatus(status: Int) { downloadStatus = status }
    fun setDownloadId(id: Long) { downloadId = id }
    fun setFilePath(path: String) { filePath = path }
    fun setFolderId(id: String) { folderId = id }
    fun setBatchId(id: String) { batchId = id }
    fun setCourseId(id: String) { courseId = id }
}
