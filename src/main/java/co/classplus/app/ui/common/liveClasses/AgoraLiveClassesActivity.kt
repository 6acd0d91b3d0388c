package co.classplus.app.ui.common.liveClasses

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * Live classes: a course's live class, a scheduled session to edit, or a new one for an entity such as a batch.
 * Another screen of the larger program, not built here: declared so that the screens that start it compile and run.
 */
class AgoraLiveClassesActivity : AppCompatActivity() {

    companion object {
        /**
         * The builders below and the activity must use the same keys; renaming one breaks the
         * other side.
         */
        const val PARAM_SESSION_ID = "PARAM_SESSION_ID"
        const val PARAM_ENTITY_TYPE = "PARAM_ENTITY_TYPE"
        const val PARAM_ENTITY_ID = "PARAM_ENTITY_ID"
        const val PARAM_IS_AGORA = "PARAM_IS_AGORA"
        const val PARAM_COURSE_TYPE = "PARAM_COURSE_TYPE"
        const val PARAM_FORCE_CHAT = "PARAM_FORCE_CHAT"

        /**
         * Editing an existing session: only the session id and isAgora are set.
         */
        fun createSessionIntent(context: Context, sessionId: String, isAgora: Boolean): Intent =
            Intent(context, AgoraLiveClassesActivity::class.java).putExtra(PARAM_SESSION_ID, sessionId)
                .putExtra(PARAM_IS_AGORA, isAgora)

        /**
         * A new session for an entity, so no session id extra is put.
         */
        fun createBatchIntent(context: Context, entityType: String, entityId: String, isAgora: Boolean): Intent =
            Intent(context, AgoraLiveClassesActivity::class.java).putExtra(PARAM_ENTITY_TYPE, entityType)
                .putExtra(PARAM_ENTITY_ID, entityId).putExtra(PARAM_IS_AGORA, isAgora)

        @JvmStatic
        fun createIntent(context: Context, courseType: String, sessionId: String, forceOpenChat: Boolean): Intent =
            Intent(context, AgoraLiveClassesActivity::class.java).putExtra(PARAM_COURSE_TYPE, courseType)
                .putExtra(PARAM_SESSION_ID, sessionId).putExtra(PARAM_FORCE_CHAT, forceOpenChat)
    }
}
