package app.download

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.fragment.app.FragmentManager
import co.tarly.uthly.R
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URL

/**
 * Keeps the offline downloads: the files in the app's download folder, one per link. A download fetches the
 * link (a path is taken from the server's base url) into that folder.
 */
class OfflineDownloadTracker(private val context: Context) {

    private val requested = LinkedHashMap<Uri, String?>()

    /**
     * The file is named by the link's last path segment, so links ending in the same segment share
     * one file. Internal storage is used when external storage is unavailable.
     */
    private fun fileOf(uri: Uri) = File(context.getExternalFilesDir("downloads") ?: context.filesDir, uri.lastPathSegment.orEmpty())

    /**
     * A link with no last path segment never counts as downloaded.
     */
    fun isDownloaded(uri: Uri): Boolean = uri.lastPathSegment != null && fileOf(uri).exists()

    fun download(fragmentManager: FragmentManager, name: String?, uri: Uri, extension: String, filePath: String?,
                 isSecured: Boolean, host: String?) {
        requested[uri] = name
        // The link is resolved against base_url: a relative path lands under it, and an absolute
        // link is kept as it is. A malformed link throws here, on the caller's thread.
        val url = URL(URL(context.getString(R.string.base_url)), uri.toString())
        Completable.fromAction {
            val file = fileOf(uri)
            // Bytes go to a ".part" file first and are renamed only once complete, so isDownloaded
            // never sees a half-written file.
            val part = File(file.path + ".part")
            file.parentFile?.mkdirs()
            url.openStream().use { input -> part.outputStream().use { input.copyTo(it) } }
            part.renameTo(file)
        }.subscribeOn(Schedulers.io()).subscribe({ requested.remove(uri) }, { Log.w("OfflineDownload", "$url: $it") })
    }
}
