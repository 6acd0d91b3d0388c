package co.classplus.app.ui.common.offline.player

import androidx.appcompat.app.AppCompatActivity
import android.content.Context
import android.content.Intent
import co.classplus.app.data.model.videostore.content.ContentBaseModel

/**
 * Plays a course video. Another screen of the larger program, not built here: declared so that the screens that start it
 * compile and run.
 */
class OnlineExoPlayerActivity : AppCompatActivity() {
    /**
     * PARAM_CONTENT and PARAM_SOURCE are the keys createIntent writes, so the player reads its
     * extras under these names.
     */
    companion object {
        const val PARAM_CONTENT = "PARAM_CONTENT"
        const val PARAM_SOURCE = "PARAM_SOURCE"

        @JvmStatic
        fun createIntent(context: Context, content: ContentBaseModel, source: Int): Intent =
            Intent(context, OnlineExoPlayerActivity::class.java).putExtra(PARAM_CONTENT, content).putExtra(PARAM_SOURCE, source)
    }
}
