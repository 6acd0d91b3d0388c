package app.freeresources.batch

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Holds BatchFreeResourcesFragment, which gets this activity's extras as its arguments: the batch
 * (PARAM_BATCH_ID, PARAM_BATCH_CODE, PARAM_BATCH_OWNER_ID), optionally PARAM_FOLDER_ID (the folder to list)
 * and PARAM_COOWNER_SETTINGS (BatchCoownerSettings).
 */
class BatchFreeResourcesActivity : AppCompatActivity() {

    companion object {
        const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
        const val PARAM_BATCH_OWNER_ID = "PARAM_BATCH_OWNER_ID"
        const val PARAM_FOLDER_ID = "PARAM_FOLDER_ID"
        const val PARAM_COOWNER_SETTINGS = "PARAM_COOWNER_SETTINGS"
        /** Result extra: true after the screen deleted an item and closed. */
        const val PARAM_FOLDER_DELETED = "PARAM_FOLDER_DELETED"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation. After recreation the fragment manager restores the fragment, and
        // replacing it again would lose its restored state.
        if (savedInstanceState == null) {
            // An empty bundle stands in for missing extras, so the fragment's requireArguments()
            // does not throw.
            supportFragmentManager.beginTransaction().replace(android.R.id.content,
                BatchFreeResourcesFragment().apply { arguments = intent.extras ?: Bundle() }).commit()
        }
    }
}
