package co.classplus.app.ui.common.liveClasses

import androidx.appcompat.app.AppCompatActivity
import android.content.Context
import android.content.Intent

/**
 * A course's live classes. Another screen of the larger program, not built here: declared so that the screens that start it
 * compile and run.
 */
class AgoraLiveClassesActivity : AppCompatActivity() {
    companion object {
        const val PARAM_COURSE_TYPE = "PARAM_COURSE_TYPE"
        const val PARAM_SESSION_ID = "PARAM_SESSION_ID"
        const val PARAM_FORCE_CHAT = "PARAM_FORCE_CHAT"

        @JvmStatic
        fun createIntent(context: Context, courseType: String, sessionId: String, forceOpenChat: Boolean): Intent =
            Intent(context, AgoraLiveClassesActivity::class.java).putExtra(PARAM_COURSE_TYPE, courseType)
                .putExtra(PARAM_SESSION_ID, sessionId).putExtra(PARAM_FORCE_CHAT, forceOpenChat)
    }
}
