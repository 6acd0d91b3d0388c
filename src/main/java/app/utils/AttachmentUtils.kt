package app.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import co.classplus.app.data.model.notices.history.Attachment
import java.io.File

/**
 * Kinds of attached files by MIME type, and attachments made from picked files.
 */
object AttachmentUtils {

    @JvmStatic
    fun isImage(mimeType: String?): Boolean = mimeType?.startsWith("image/") == true

    @JvmStatic
    fun isAudio(mimeType: String?): Boolean = mimeType?.startsWith("audio/") == true

    /**
     * Any application/ or text/ type counts, so application/zip is a document too.
     */
    @JvmStatic
    fun isDocument(mimeType: String?): Boolean =
        mimeType != null && (mimeType.startsWith("application/") || mimeType.startsWith("text/"))

    /** The Uris that the attachments were picked by. */
    @JvmStatic
    fun toUris(attachments: ArrayList<Attachment>): Collection<Uri> = attachments.mapNotNull { it.pathUri }

    /** The file path of a file or content Uri (or of a plain path), or null when it has none. */
    @JvmStatic
    fun getRealPath(context: Context, uriString: String): String? {
        val uri = Uri.parse(uriString)
        return when (uri.scheme) {
            // A bare path has no scheme and gives itself back as the path.
            null, "file" -> uri.path
            "content" -> context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
            else -> null
        }
    }

    /** A new (not uploaded) attachment of a picked file, given by its Uri or its path. */
    @JvmStatic
    fun createAttachment(uriOrPath: String, context: Context): Attachment = Attachment().apply {
        // No scheme means a plain path, such as "/sdcard/a.m4a", which is turned into a file Uri.
        if (Uri.parse(uriOrPath).scheme == null) {
            localPath = uriOrPath
            pathUri = Uri.fromFile(File(uriOrPath))
        } else {
            // Keeps the Uri string itself as the path when none resolves.
            localPath = getRealPath(context, uriOrPath) ?: uriOrPath
            pathUri = Uri.parse(uriOrPath)
        }
    }
}
