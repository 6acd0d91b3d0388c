/*
 * Shows a system time picker from the stored hour, minute and 24-hour flag, and hands the picked
 * time to the listener.
 */
package app.ui.common.utils.pickers

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * A time picker dialog: starts on the given time and reports the chosen hour (0-23) and minute.
 */
class TimePickerFragment : DialogFragment() {

    companion object {
        val TAG: String = TimePickerFragment::class.java.simpleName
    }

    private var hour = 0
    private var minute = 0
    private var is24Hour = false
    private var listener: ((Int, Int) -> Unit)? = null

    fun setTime(hour: Int, minute: Int, is24Hour: Boolean) {
        this.hour = hour
        this.minute = minute
        this.is24Hour = is24Hour
    }

    fun setOnTimeSetListener(listener: (Int, Int) -> Unit) {
        this.listener = listener
    }

    /**
     * The fields are read only when the dialog is created, so setTime must come first; otherwise
     * it opens at 00:00 in 12-hour mode. Without a listener, a pick is dropped.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        TimePickerDialog(requireContext(), { _, h, m -> listener?.invoke(h, m) }, hour, minute, is24Hour)
}
