/*
 * Drives the group info screen under Robolectric against the in-process stub server: paged
 * listing, search, per-participant options, recycled rows, a failed rename and group creation.
 * Each test opens the activity through one of the `open` overloads after `setUp` stores an access
 * token. Assertions read either the rendered rows or the server's JSON `db`, which some tests edit
 * first to force a failure. The rule runs the IO and main schedulers in place, so every server
 * call has finished by the time a click or `setup()` returns, and assertions follow clicks without
 * waiting.
 */
package app.chat.groupinfo

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.StubServerRule
import app.data.DataManager
import co.tarly.uthly.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GroupInfoActivityTest {

    /**
     * JUnit needs the rule on the getter; it starts the server and swaps the Rx schedulers before
     * each test, then undoes both afterwards.
     */
    @get:Rule
    val stub = StubServerRule()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Runs before any `open` call, so the activity's first request already has this token in
        // place.
        DataManager(app).setAccessToken("tutor-token-1")
    }

    /**
     * `setup()` drives the activity through create, start and resume; with the in-place schedulers
     * the first page has loaded when it returns.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(GroupInfoActivity::class.java, intent).setup().get()

    /**
     * Builds the intent for an existing conversation; the title, `2` and `true` are passed through
     * unchanged.
     */
    private fun open(id: String) = open(GroupInfoActivity.createIntent(app, id, "Class 10 Maths", 2, true))

    /**
     * Returns the server's own JSON object rather than a copy, so edits made through it change
     * what the server answers. `first` throws if no conversation has that id.
     */
    private fun conversation(id: String) = stub.server.db.getAsJsonArray("conversations").map { it.asJsonObject }
        .first { it["_id"].asString == id }

    /**
     * Names in seed order; the tests compare the screen's list with slices of this.
     */
    private fun seededNames(id: String) = conversation(id).getAsJsonArray("participants").map { it.asJsonObject["name"].asString }

    /** The rows as shown: name, then the role label when it shows (a tall list loads the next page, laid out again). */
    private fun rows(activity: GroupInfoActivity): List<String> {
        // Measures and lays the list out twice at 480 by 20000 px. The first pass can make the
        // list ask for the next page, and the second lays out the rows that page added. The tall
        // height keeps every position attached, so each one has a holder.
        val list = activity.findViewById<RecyclerView>(R.id.rv_participants)
        repeat(2) {
            list.requestLayout()
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 20000)
        }
        return (0 until list.adapter!!.itemCount).map {
            // `!!` fails at once if a position was not laid out.
            val row = list.findViewHolderForAdapterPosition(it)!!.itemView
            val label = row.findViewById<TextView>(R.id.tv_permmission_label)
            // A row whose role label is visible reads as the name, a space and the label, for
            // example "… ADMIN". A hidden label leaves just the name.
            row.findViewById<TextView>(R.id.tv_participants_name).text.toString() + if (label.visibility == View.VISIBLE) " ${label.text}" else ""
        }
    }

    /**
     * Reads the adapter's backing list instead of views, so it needs no layout and includes rows
     * loaded off-screen.
     */
    private fun names(activity: GroupInfoActivity) = (activity.findViewById<RecyclerView>(R.id.rv_participants).adapter as GroupInfoAdapter).list.map { it.name }

    private fun optionsOf(activity: GroupInfoActivity, position: Int): ShadowAlertDialog {
        // Lays the list out first so the holder at `position` exists before it is clicked.
        rows(activity)
        activity.findViewById<RecyclerView>(R.id.rv_participants).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The row click is expected to show an options dialog; its shadow gives access to the
        // items and to clicks.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun listsParticipantsPageByPageAndSearchNarrowsThem() {
        // Read from the seed before opening, so the expectation does not depend on what the screen
        // does.
        val seeded = seededNames("conv-1")
        val activity = open("conv-1")
        // The first page is the first 20 participants, in seed order.
        assertEquals(seeded.take(20), names(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_bar).visibility)

        // Scrolling to index 19 (the 20th row) and idling the main looper lets the list request
        // the next page.
        activity.findViewById<RecyclerView>(R.id.rv_participants).scrollToPosition(19)
        ShadowLooper.idleMainLooper()
        assertEquals(seeded, names(activity))
        // Only the first row shows a role label here.
        assertEquals(listOf("Asha Verma ADMIN", "Ravi Kumar", "Meera Nair", "Arjun Singh"), rows(activity).take(4))

        // An upper-case query still matches mixed-case names, so the filter ignores case; the
        // second match keeps its role label.
        activity.findViewById<EditText>(R.id.et_search).setText("NAIR")
        assertEquals(listOf("Meera Nair", "Rajesh Nair Parent"), rows(activity))
    }

    @Test
    fun groupWithOneParticipantIsListed() {
        val activity = open("conv-2")
        // A single-member conversation still lists its one row and keeps the empty state hidden.
        assertEquals(listOf("Asha Verma ADMIN"), rows(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_empty).visibility)
    }

    @Test
    fun managerTurnsRepliesOffAndRemovesParticipants() {
        val activity = open("conv-1")
        val ravi = optionsOf(activity, 1)
        // Item 0 of the options dialog is the reply toggle, and its text reflects the
        // participant's current state.
        assertEquals(app.getString(R.string.turn_replies_off), ravi.items[0])
        ravi.clickOnItem(0)
        // Index 1 in the server array is the participant in row 1, because the screen lists
        // participants in seed order.
        val permissions = conversation("conv-1").getAsJsonArray("participants")[1].asJsonObject["permissions"].asJsonObject
        assertEquals(0, permissions["canReply"].asInt)
        rows(activity)
        val row = activity.findViewById<RecyclerView>(R.id.rv_participants).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ic_reply_status).visibility)
        // After the toggle, the dialog offers the opposite action, so it is rebuilt from the
        // updated state.
        assertEquals(app.getString(R.string.turn_replies_on), optionsOf(activity, 1).items[0])

        // Item 1 removes the participant in row 2, whose server id is 202.
        optionsOf(activity, 2).clickOnItem(1)
        assertTrue(conversation("conv-1").getAsJsonArray("participants").none { it.asJsonObject["id"].asInt == 202 })
        // The list equals the first 20 entries of the now shorter server list, not the old list
        // with one row dropped.
        assertEquals(seededNames("conv-1").take(20), names(activity))
        assertTrue("Meera Nair" !in names(activity))
        assertEquals(app.getString(R.string.participant_removed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRecycledRowOfAParticipantWithNoAdminFlagHidesTheOptions() {
        // Sets the third participant's `isAdmin` to -1 before opening, so the screen loads that
        // value.
        conversation("conv-1").getAsJsonArray("participants")[2].asJsonObject["permissions"].asJsonObject.addProperty("isAdmin", -1)
        val activity = open("conv-1")
        val list = activity.findViewById<RecyclerView>(R.id.rv_participants)
        val adapter = list.adapter as GroupInfoAdapter
        // One holder created by hand and bound to two positions in turn mimics recycling. The
        // second bind must undo the options visibility left by the first.
        val holder = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.optionsLayout.visibility)
        adapter.onBindViewHolder(holder, 2)
        assertEquals(View.GONE, holder.optionsLayout.visibility)
    }

    @Test
    fun failedRenameIsRetriedByItsTag() {
        val activity = open("conv-1")
        val conversations = stub.server.db.getAsJsonArray("conversations")
        val group = conversation("conv-1")
        // With the conversation gone from the server, the rename call fails and the empty state
        // shows the server's message.
        conversations.remove(group)
        activity.findViewById<EditText>(R.id.et_group_name).setText("Maths 10 A")
        activity.findViewById<View>(R.id.btn_rename).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_empty).visibility)
        assertEquals("Conversation not found", activity.findViewById<TextView>(R.id.tv_empty_message).text.toString())

        // Restores the same object. The name field is cleared before the retry, which proves the
        // retry resends the earlier name instead of reading the field.
        conversations.add(group)
        activity.findViewById<EditText>(R.id.et_group_name).setText("")
        activity.findViewById<View>(R.id.btn_retry).performClick()
        assertEquals("Maths 10 A", group["name"].asString)
        assertEquals("Maths 10 A", activity.findViewById<EditText>(R.id.et_group_name).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_empty).visibility)
    }

    @Test
    fun createsTheGroupAndShowsIt() {
        // Opening this intent creates the conversation on the server, where it is appended as the
        // last entry.
        val activity = open(GroupInfoActivity.createGroupIntent(app, "Science club", 2, arrayListOf(201, 203)))
        val created = stub.server.db.getAsJsonArray("conversations").last().asJsonObject
        assertEquals("Science club", created["name"].asString)
        // The creator comes first with the admin label, followed by the two chosen ids.
        assertEquals(listOf("Asha Verma ADMIN", "Ravi Kumar", "Arjun Singh"), rows(activity))
    }
}
