package app.ui.homework.create

import android.webkit.MimeTypeMap
import androidx.lifecycle.ViewModel
import app.data.DataManager
import app.ui.datepicker.AppConstants
import app.utils.getPermissionEnums
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.homework.AssignmentDetail
import co.classplus.app.data.model.notices.history.Attachment
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Observable
import q.a.c_2
import java.io.File
import java.net.URLConnection
import java.util.Calendar
import javax.inject.Inject

/**
 * The homework form's data, shared by the form and its host: the batch, file types, the organisation's
 * settings, and the server calls that upload the files and create or update the homework.
 */
class HomeworkCreateUpdateViewModel @Inject constructor(private val dataManager: DataManager) : ViewModel() {

    /**
     * Null until setBatchId is called; a save before that sends a null batchId.
     */
    private var batchId: String? = null

    fun setBatchId(batchId: String) {
        this.batchId = batchId
    }

    /** The MIME type of a file by its name's extension, or null when unknown. */
    fun getMimeType(path: String?): String? {
        if (path.isNullOrBlank()) return null
        // A name with no dot gives an empty extension. The extension is lower-cased, so
        // "Notes.PDF" is looked up as "pdf".
        val extension = path.substringAfterLast('.', "").lowercase()
        // Falls back to the JDK's name table, then to m4a, the format AudioFileHelper records
        // voice notes in.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ?: URLConnection.guessContentTypeFromName(path.substringAfterLast('/'))
            ?: if (extension == "m4a") "audio/mp4" else null
    }

    fun permissionRequests(vararg permissions: String): Array<c_2> = getPermissionEnums(*permissions)

    /**
     * Gives the YesNo constant's value rather than a Boolean, for the voice-note flag.
     */
    fun getVoiceNoteEnabledType(): Int =
        if (dataManager.isFlagEnabled("isVoiceNoteEnabled")) AppConstants.YesNo.YES.value else AppConstants.YesNo.NO.value

    /** True when the day of [calendar] at [hour]:[minute] is this very minute. */
    fun isCurrentTime(calendar: Calendar, hour: Int, minute: Int): Boolean {
        // Compares year and day of year, so the same date in another year never matches. Seconds
        // are ignored.
        val now = Calendar.getInstance()
        return calendar[Calendar.YEAR] == now[Calendar.YEAR] && calendar[Calendar.DAY_OF_YEAR] == now[Calendar.DAY_OF_YEAR] &&
            hour == now[Calendar.HOUR_OF_DAY] && minute == now[Calendar.MINUTE]
    }

    fun isEventTrackingEnabled(): Boolean? = dataManager.isFlagEnabled("isEventTrackingEnabled")

    /** Uploads the file at [localPath]; gives its attachment with the server's url. */
    fun uploadAttachment(localPath: String): Observable<Attachment> =
        dataManager.uploadFile(dataManager.accessToken, File(localPath)).map { response ->
            Attachment().apply {
                // A response without a "data" object or a "url" throws here, and the stream ends
                // with that error.
                url = response.getAsJsonObject("data")["url"].asString
                this.localPath = localPath
            }
        }

    /** Creates the homework in the batch, or updates it when [isEdit], with the uploaded [attachments]. */
    fun saveHomework(detail: AssignmentDetail, attachments: List<Attachment>, isEdit: Boolean): Observable<BaseResponseModel> {
        // Starts from the detail's Gson form. The "attachments" member is then replaced with plain
        // urls.
        val body = Gson().toJsonTree(detail).asJsonObject
        // Attachments with a blank url are left out of the body.
        body.add("attachments", JsonArray().apply { attachments.filter { it.url.isNotBlank() }.forEach { add(it.url) } })
        // A missing or non-numeric batch id is sent as JSON null.
        body.addProperty("batchId", batchId?.toIntOrNull())
        // An edit addresses detail.id. A create sends only the body.
        return if (isEdit) dataManager.updateHomework(dataManager.accessToken, detail.id, body)
        else dataManager.createHomework(dataManager.accessToken, body)
    }
}
