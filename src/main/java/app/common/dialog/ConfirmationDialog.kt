/*
 * Builds an AlertDialog from the title, message and two button labels that newInstance stores in
 * the fragment arguments, so these texts survive the fragment being recreated. Button taps go to
 * the listener given through setListener. That listener is a plain field and is not kept in the
 * arguments, so a recreated dialog has none and its taps reach no one.
 */
package app.common.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Asks to confirm: a message with a negative and a positive option.
 */
class ConfirmationDialog : DialogFragment() {

    interface OptionClickListener {
        fun onPositiveOptionClick()
        fun onNegativeOptionClick()
    }

    /**
     * Null until setListener is called. With no listener, a tap only closes the dialog.
     */
    private var listener: OptionClickListener? = null

    fun setListener(listener: OptionClickListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setMessage(args.getString(ARG_MESSAGE))
            .setNegativeButton(args.getString(ARG_NEGATIVE)) { _, _ -> listener?.onNegativeOptionClick() }
            .setPositiveButton(args.getString(ARG_POSITIVE)) { _, _ -> listener?.onPositiveOptionClick() }
            .create()
    }

    companion object {
        private const val ARG_NEGATIVE = "negative"
        private const val ARG_POSITIVE = "positive"
        private const val ARG_MESSAGE = "message"
        private const val ARG_TITLE = "title"

        @JvmStatic
        fun newInstance(negative: String, positive: String, message: String, title: String?) = ConfirmationDialog().apply {
            arguments = Bundle().apply {
                putString(ARG_NEGATIVE, negative)
                putString(ARG_POSITIVE, positive)
                putString(ARG_MESSAGE, message)
                // A null title leaves the dialog without a title.
                putString(ARG_TITLE, title)
            }
        }
    }
}
