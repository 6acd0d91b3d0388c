/*
 * Checks that the factory's Material date picker only accepts days from the start bound to the end
 * bound, both included, and carries the expected title.
 */
package app.ui.datepicker

import com.google.android.material.datepicker.CalendarConstraints
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatePickerFactoryTest {

    /**
     * One day in milliseconds, which is 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Test
    fun pickerAllowsOnlyDaysFromStartToEnd() {
        // Rounds down to a whole-day boundary. 1,700,000,000,000 / 86,400,000 is 19,675 in integer
        // division, which gives 1,699,920,000,000.
        val start = 1_700_000_000_000L / day * day
        val end = start + 6 * day
        val picker = DatePickerFactory.createDatePicker(start, end, start + day)

        // The constraints and title are read from the fragment's arguments, under the keys the
        // picker stores them with.
        val constraints = picker.requireArguments().getParcelable<CalendarConstraints>("CALENDAR_CONSTRAINTS_KEY")!!
        val validator = constraints.dateValidator
        assertTrue(validator.isValid(start))
        assertTrue(validator.isValid(start + 3 * day))
        // The end day itself is valid, so the range is inclusive at both ends.
        assertTrue(validator.isValid(end))
        assertFalse(validator.isValid(start - day))
        assertFalse(validator.isValid(end + day))
        assertEquals("Pick a date", picker.requireArguments().getCharSequence("TITLE_TEXT_KEY").toString())
    }
}
