package app.ui.datepicker

import android.content.Context
import android.widget.Toast
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.tarly.uthly.R

/**
 * Opens the screen that a deeplink names. None of the screens that the server's deeplinks name is part of
 * this app, so it says so.
 */
object DeeplinkHandler {

    @JvmStatic
    fun handleDeeplink(context: Context, deeplink: DeeplinkModel, userType: Int?) {
        Toast.makeText(context, context.getString(R.string.screen_not_available), Toast.LENGTH_SHORT).show()
    }
}
