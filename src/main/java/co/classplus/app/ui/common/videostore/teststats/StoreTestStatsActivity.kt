/*
 * Hosts a leaderboard fragment chosen from the start intent's extras and shares what that fragment
 * builds. The fragment is created only on first start; after that the fragment manager restores
 * it. The fragment turns the share button on through updateActionButtons. share then asks the
 * fragment in the container for its message and picture.
 */
package co.classplus.app.ui.common.videostore.teststats

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import app.leaderboard.ui.LeaderboardFragment
import co.tarly.uthly.R
import java.io.File

/**
 * A test's stats: its leaderboard, institute-wide (PARAM_TEST_ID), for one batch test (with
 * PARAM_BATCH_TEST_ID) or for a course's test (PARAM_COURSE_ID and PARAM_CONTENT_ID), optionally in pages of
 * PARAM_LIMIT rows; the share button sends a picture of its top rows with a message.
 */
class StoreTestStatsActivity : AppCompatActivity(), LeaderboardFragment.ParentCallback {

    companion object {
        const val PARAM_TEST_ID = "PARAM_TEST_ID"
        const val PARAM_BATCH_TEST_ID = "PARAM_BATCH_TEST_ID"
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_CONTENT_ID = "PARAM_CONTENT_ID"
        const val PARAM_TEST_NAME = "PARAM_TEST_NAME"
        const val PARAM_LIMIT = "PARAM_LIMIT"
    }

    /**
     * Stays disabled until the leaderboard reports that sharing is possible.
     */
    private lateinit var btnShare: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_test_stats)
        findViewById<TextView>(R.id.tv_test_name).text =
            intent.getStringExtra(PARAM_TEST_NAME) ?: getString(R.string.leaderboard)
        btnShare = findViewById(R.id.btn_share)
        btnShare.isEnabled = false
        btnShare.setOnClickListener { share() }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fl_leaderboard, leaderboardFragment()).commit()
        }
    }

    private fun leaderboardFragment(): LeaderboardFragment {
        val testId = intent.getIntExtra(PARAM_TEST_ID, -1)
        val batchTestId = intent.getIntExtra(PARAM_BATCH_TEST_ID, -1)
        val courseId = intent.getIntExtra(PARAM_COURSE_ID, -1)
        val limit = intent.getIntExtra(PARAM_LIMIT, -1)
        // BATCH whenever a positive batch test id was given, INSTITUTE otherwise; the course case
        // passes its own type.
        val type = if (batchTestId > 0) "BATCH" else "INSTITUTE"
        // The first match wins: a positive course id, then a positive limit, then a positive batch
        // test id. Example: batch test 7 with limit 20 and no course gives newTestInstance(20,
        // BATCH, testId, 7), and without the limit newBatchTestInstance. Missing ids stay -1.
        return when {
            courseId > 0 -> LeaderboardFragment.newCourseInstance(limit, intent.getIntExtra(PARAM_CONTENT_ID, -1), courseId, "COURSE")
            limit > 0 -> LeaderboardFragment.newTestInstance(limit, type, testId, batchTestId)
            batchTestId > 0 -> LeaderboardFragment.newBatchTestInstance(type, testId, batchTestId)
            else -> LeaderboardFragment.newInstance(type, testId)
        }
    }

    override fun updateActionButtons(isShareEnabled: Boolean, isDownloadEnabled: Boolean) {
        // The download flag is not used by this screen.
        btnShare.isEnabled = isShareEnabled
    }

    /** Through Android's share sheet: the picture as a file of this app's FileProvider, and the message. */
    private fun share() {
        // Nothing happens if the container holds no leaderboard yet.
        val fragment = supportFragmentManager.findFragmentById(R.id.fl_leaderboard) as? LeaderboardFragment ?: return
        val content = fragment.buildSharingContent()
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content.message)
        content.bitmap?.let { bitmap ->
            val file = File(File(cacheDir, "shared").apply { mkdirs() }, "leaderboard.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // With a picture, the type becomes image/png and the receiving app is granted read
            // access to the content URI; the authority must match a FileProvider declared for this
            // package.
            send.setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(send, getString(R.string.share_leaderboard)))
    }
}
