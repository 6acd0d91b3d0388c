/*
 * Builds its layout in code on construction and routes both outcomes to one callback. The confirm
 * button dismisses the dialog and calls the positive action, while every cancel, from the negative
 * button or a back press when cancelable, calls the negative one.
 */
package app.main.core.ui.screens.common.dialogs

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes

/**
 * A dialog with an icon, a title, a message and a button that confirms; the negative action runs when
 * it is cancelled.
 */
class ConfirmDialog(
    context: Context,
    val type: Int,
    @DrawableRes icon: Int,
    title: String,
    message: String,
    positiveText: String,
    private val callback: DialogActionCallback,
    cancelable: Boolean,
    negativeText: String,
) : Dialog(context) {

    interface DialogActionCallback {
        fun performPositiveAction()
        fun performNegativeAction()
    }

    init {
        // Padding of 16 dp in pixels: at density 2.0 it is 32 px.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
            addView(ImageView(context).apply { setImageResource(icon) })
            addView(TextView(context).apply { text = title; textSize = 18f })
            addView(TextView(context).apply { text = message })
            addView(Button(context).apply {
                text = positiveText
                // dismiss() does not fire the cancel listener, so confirming never also runs the
                // negative action.
                setOnClickListener { dismiss(); callback.performPositiveAction() }
            })
            // With an empty negativeText there is no negative button, and the negative action
            // comes only from cancelling, such as back when cancelable.
            if (negativeText.isNotEmpty()) addView(Button(context).apply {
                text = negativeText
                setOnClickListener { cancel() }
            })
        })
        setCancelable(cancelable)
        setOnCancelListener { callback.performNegativeAction() }
    }
}
