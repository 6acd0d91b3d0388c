package app.ui.common.utils.pickers

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * A date picker dialog: starts on the initial date, allows no day before the minimum date, and reports the
 * chosen year, month (0-11) and day.
 */
class DatePickerFragment : DialogFragment() {

    companion object {
        val TAG: String = DatePickerFragment::class.java.simpleName
    }

    /**
     * The dialog opens on today until setInitialDate is called.
     */
    private val initial = Calendar.getInstance()
    private var minDate: Long? = null
    private var listener: ((Int, Int, Int) -> Unit)? = null

    /**
     * month is 0-based, as in Calendar, so 0 is January.
     */
    fun setInitialDate(year: Int, month: Int, day: Int) {
        initial.set(year, month, day)
    }

    /**
     * The value is in epoch milliseconds, the unit that DatePicker.minDate takes.
     */
    fun setMinDate(minDate: Long) {
        this.minDate = minDate
    }

    fun setOnDateSetListener(listener: (Int, Int, Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        DatePickerDialog(requireContext(), { _, year, month, day -> listener?.invoke(year, month, day) },
            initial[Calendar.YEAR], initial[Calendar.MONTH], initial[Calendar.DAY_OF_MONTH]).apply {
            // The minimum is applied only when one was set. Otherwise any date can be picked.
            minDate?.let { datePicker.minDate = it }
        }
}
