package app.ui.datepicker

import android.content.Context
import android.content.Intent
import android.net.Uri
import co.classplus.app.data.model.common.deeplink.DeeplinkModel

/**
 * Opens the screen a deeplink names: handed to the system as a link of the app's own scheme.
 */
object DeeplinkHandler {
    @JvmStatic
    fun handle(context: Context, deeplink: DeeplinkModel, userType: Int?) {
        val uri = Uri.Builder().scheme("uthly").authority(deeplink.screen.orEmpty())
            .apply { deeplink.paramOne?.let { appendQueryParameter("paramOne", it) } }
            .apply { deeplink.paramTwo?.let { appendQueryParameter("paramTwo", it) } }.build()
        val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
    }
}
