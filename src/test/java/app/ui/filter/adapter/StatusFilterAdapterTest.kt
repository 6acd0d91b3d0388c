/*
 * Checks that the status filter adapter allows one selection at a time, like radio buttons. The
 * adapter is put in a real RecyclerView on an empty activity. After a tap, the rows are laid out
 * again and the test checks three things: which rows are checked, what the listener received, and
 * what getSelectedItem returns.
 */
package app.ui.filter.adapter

import android.app.Activity
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.homework.StatusFilterModel
import co.tarly.uthly.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatusFilterAdapterTest {

    @Test
    fun tapChecksOneRadioAndReportsIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val tapped = ArrayList<Int>()
        val items = arrayListOf(StatusFilterModel("All"), StatusFilterModel("Submitted"), StatusFilterModel("Pending"))
        val adapter = StatusFilterAdapter(items, object : StatusFilterAdapter.FilterSelectionListener {
            override fun onFilterSelected(position: Int) {
                tapped.add(position)
            }
        })
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }
        activity.setContentView(list)
        // Measures and lays out the list at a fixed size so every row is bound. It runs again
        // after the tap, so the rows show the adapter's new state.
        fun relayout() {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 800)
        }
        relayout()

        fun radio(position: Int) =
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<RadioButton>(R.id.rb_item)

        assertEquals("Submitted", radio(1).text.toString())
        // Taps the third row while nothing is selected yet.
        radio(2).performClick()
        relayout()

        // The listener is told exactly once, with the adapter position of the tapped row.
        assertEquals(listOf(2), tapped)
        // Only the tapped row is checked afterwards.
        assertEquals(listOf(false, false, true), (0..2).map { radio(it).isChecked })
        assertEquals("Pending", adapter.getSelectedItem()!!.value)
    }
}
