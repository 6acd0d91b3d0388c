package app.download

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentManager
import java.io.File

/**
 * Keeps the offline downloads: the files in the app's download folder, one per link. There is no media
 * downloader here, so a requested download is recorded and waits.
 */
class OfflineDownloadTracker(private val context: Context) {

    private val requested = LinkedHashMap<Uri, String?>()

    private fun fileOf(uri: Uri) = File(context.getExternalFilesDir("downloads") ?: context.filesDir, uri.lastPathSegment.orEmpty())

    fun isDownloaded(uri: Uri): Boolean = uri.lastPathSegment != null && fileOf(uri).exists()

    fun download(fragmentManager: FragmentManager, name: String?, uri: Uri, extension: String, filePath: String?,
                 isSecured: Boolean, host: String?) {
        requested[uri] = name
    }
}
