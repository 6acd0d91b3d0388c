/*
 * Builds a single-date Material picker whose calendar range and validator both get the same start
 * and end, with one day preselected.
 */
package app.ui.datepicker

import co.classplus.app.ClassplusApplication
import co.classplus.app.utils.CustomDateValidator
import co.tarly.uthly.R
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker

object DatePickerFactory {

    fun createDatePicker(start: Long, end: Long, selected: Long): MaterialDatePicker<*> {
        val builder = MaterialDatePicker.Builder.datePicker()
        val constraints = CalendarConstraints.Builder()

        constraints.apply {
            // These limit which months can be paged to; enabling individual days is left to the
            // validator.
            setStart(start)
            setEnd(end)
            setValidator(CustomDateValidator(start, end))
        }

        builder.apply {
            setCalendarConstraints(constraints.build())
            setTitleText(ClassplusApplication.context.getString(R.string.pick_a_date))
            setSelection(selected)
        }

        // The picker is only built here; the caller must show it.
        return builder.build()
    }
}
