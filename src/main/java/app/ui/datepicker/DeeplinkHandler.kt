package app.ui.datepicker

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.tarly.uthly.R

/**
 * Opens the screen that a deeplink names: handed to the system as a link of the app's own scheme. None of the
 * screens that the server's deeplinks name is part of this app, so where nothing opens it, it says so.
 */
object DeeplinkHandler {

    @JvmStatic
    fun handleDeeplink(context: Context, deeplink: DeeplinkModel, userType: Int?) {
        // The fallback when no activity takes the link: a short toast.
        Toast.makeText(context, context.getString(R.string.screen_not_available), Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun handle(context: Context, deeplink: DeeplinkModel, userType: Int?) {
        val uri = Uri.Builder().scheme("uthly").authority(deeplink.screen.orEmpty())
            .apply { deeplink.paramOne?.let { appendQueryParameter("paramOne", it) } }
            .apply { deeplink.paramTwo?.let { appendQueryParameter("paramTwo", it) } }.build()
        val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Checking resolveActivity first keeps startActivity from throwing
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
        else handleDeeplink(context, deeplink, userType)
    }
}
