package co.classplus.app.ui.common.videostore.batchdetail.overview.permissions

import androidx.appcompat.app.AppCompatActivity
import android.content.Context
import android.content.Intent
import co.classplus.app.data.model.videostore.overview.ResellPermissionModel

/**
 * The permissions a course's owner shares with its resellers. Another screen of the larger program, not built here: declared so that the screens that start it
 * compile and run.
 */
class CourseResellPermissionsActivity : AppCompatActivity() {
    /**
     * Extras go under literal keys. PARAM_PERMISSIONS is also the key OnlineBatchDetailActivity
     * reads the edited list back from. A Parcelable ArrayList is what putExtra needs to carry the
     * list.
     */
    companion object {
        @JvmStatic
        fun createIntent(context: Context, courseId: Int, courseName: String, title: String,
                         permissions: ArrayList<ResellPermissionModel>, canEdit: Int): Intent =
            Intent(context, CourseResellPermissionsActivity::class.java).putExtra("PARAM_COURSE_ID", courseId)
                .putExtra("PARAM_COURSE_NAME", courseName).putExtra("PARAM_TITLE", title)
                .putExtra("PARAM_PERMISSIONS", permissions).putExtra("PARAM_CAN_EDIT", canEdit)
    }
}
