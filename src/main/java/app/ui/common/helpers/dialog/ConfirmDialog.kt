package app.ui.common.helpers.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog

/**
 * A dialog that asks to confirm an action: icon, title, message, the action's button and, when
 * [showNegative], a cancel button. The listener hears which button was tapped, with the caller's [from] code.
 */
class ConfirmDialog(
    context: Context,
    private val from: Int,
    @DrawableRes icon: Int,
    title: String,
    message: String,
    positive: String,
    private val listener: Listener,
    showNegative: Boolean,
    negative: String,
    cancelable: Boolean
) : AlertDialog(context) {

    interface Listener {
        fun onPositiveButtonClicked(from: Int)

        fun onNegativeButtonClicked(from: Int)
    }

    init {
        setIcon(icon)
        setTitle(title)
        setMessage(message)
        // Each button hands back from, so one listener can tell which dialog the tap came from.
        setButton(DialogInterface.BUTTON_POSITIVE, positive) { _, _ -> listener.onPositiveButtonClicked(from) }
        // Without showNegative there is no negative button at all, and the negative text is
        // ignored.
        if (showNegative) {
            setButton(DialogInterface.BUTTON_NEGATIVE, negative) { _, _ -> listener.onNegativeButtonClicked(from) }
        }
        // When cancelable is true, closing with back or a tap outside calls neither listener
        // method.
        setCancelable(cancelable)
    }
}
