package app.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.IOException

/**
 * Files for recorded voice notes.
 */
object AudioFileHelper {

    /** A new empty file for a recording in the app's music folder, or null when it can't be made. */
    @JvmStatic
    fun createAudioFile(context: Context): File? {
        // Uses the internal voice_notes folder when external files are unavailable.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC) ?: File(context.filesDir, "voice_notes")
        return try {
            // The mkdirs result is ignored. If the folder still can't be made, createTempFile
            // throws and null is returned.
            dir.mkdirs()
            File.createTempFile("voice_note_", ".m4a", dir)
        } catch (e: IOException) {
            null
        }
    }
}
