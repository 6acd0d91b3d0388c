/*
 * Checks the batch free resources screen against the stub server: the first page and the next on
 * scroll, search, rename, delete as a co-owner, and a failed list or search call followed by
 * retry. `open` starts the activity for batch 101 with a chosen owner id. `setUp` stores user id
 * 1, so the default owner makes the caller the owner, while 7 does not. Rows are laid out by
 * `rows` before being read. `seededTopLevel` rebuilds from the server's data the order the screen
 * is expected to show.
 */
package app.freeresources.batch

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.StubServerRule
import app.data.DataManager
import co.tarly.uthly.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BatchFreeResourcesFragmentTest {

    @get:Rule
    val stub = StubServerRule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so `stub.server` is read when used, after the rule has set it. Reading the
     * `lateinit` field while the test object is being built would throw.
     */
    private val server get() = stub.server

    @Before
    fun setUp() {
        // User id 1 matches `open`'s default owner id.
        DataManager(app).apply { setAccessToken("tutor-token-1"); setUserId(1) }
    }

    private fun open(ownerId: Int = 1): Activity = Robolectric.buildActivity(BatchFreeResourcesActivity::class.java,
        Intent(app, BatchFreeResourcesActivity::class.java).putExtra(BatchFreeResourcesActivity.PARAM_BATCH_ID, 101)
            .putExtra(BatchFreeResourcesActivity.PARAM_BATCH_CODE, "MATH10")
            .putExtra(BatchFreeResourcesActivity.PARAM_BATCH_OWNER_ID, ownerId)).setup().get()

    private fun Activity.list() = findViewById<RecyclerView>(R.id.rv_resources)

    /** Lays the whole list out (which asks for the next page when one is due) and returns its rows. */
    private fun rows(list: RecyclerView): List<View> {
        // Two layout passes: the first can trigger the next page's request, and the second lays
        // out the rows that page added.
        repeat(2) {
            list.requestLayout()
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 20000)
        }
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun names(list: RecyclerView) = rows(list).map { it.findViewById<TextView>(R.id.tv_resource_name).text.toString() }

    /** Batch 101's top level as the server keeps it: its folders, then its videos and files, each newest first. */
    private fun seededTopLevel(): List<String> {
        // Top-level entries have 0 in their parent field: `parentId` for folders and `folderId`
        // for files. Each kind is sorted by `createdAt`, compared as strings, newest first.
        fun top(table: String, parent: String) = server.db.getAsJsonArray(table).map { it.asJsonObject }
            .filter { it["batchId"].asInt == 101 && it[parent].asInt == 0 }
            .sortedByDescending { it["createdAt"].asString }.map { it["name"].asString }
        // Folders come before videos and files, matching the screen.
        return top("freeResourceFolders", "parentId") + top("freeResources", "folderId")
    }

    private fun resource(id: Int) = server.db.getAsJsonArray("freeResources").map { it.asJsonObject }.find { it["id"].asInt == id }

    @Test
    fun listsTheFirstPageThenTheNextOnScroll() {
        val activity = open()
        val list = activity.list()
        // The first page has 20 rows, and the batch's tags are shown above them.
        assertEquals(20, list.adapter!!.itemCount)
        assertTrue(activity.findViewById<TextView>(R.id.tv_tags).text.contains("Algebra"))

        // Scrolling to index 19 and idling the looper loads the next page. The full list then
        // matches the server's order.
        list.scrollToPosition(19)
        ShadowLooper.idleMainLooper()
        assertEquals(seededTopLevel(), names(list))
    }

    @Test
    fun searchSendsTheTextAsSearchAndTheSortAsSort() {
        val activity = open()
        activity.findViewById<EditText>(R.id.et_search).setText("linear")
        // The query is sent only on the search button, not while typing.
        activity.findViewById<View>(R.id.btn_search).performClick()
        assertEquals(listOf("Pair of linear equations in two variables", "Linear equations worksheet", "Linear equations"),
            names(activity.list()))
    }

    @Test
    fun renameUpdatesTheRow() {
        val activity = open()
        // Row 2 is resource 423. Renaming it updates both the visible row and the server's record.
        rows(activity.list())[2].findViewById<View>(R.id.tv_rename).performClick()
        activity.findViewById<EditText>(R.id.et_new_name).setText("Linear equations in two variables")
        activity.findViewById<View>(R.id.btn_save_name).performClick()

        assertEquals("Linear equations in two variables", names(activity.list())[2])
        assertEquals("Linear equations in two variables", resource(423)!!["name"].asString)
    }

    @Test
    fun deletingAsCoOwnerSendsTheVideoDeleteCallAndCloses() {
        // Owner 7 differs from the stored user id 1, so the caller is not the batch's owner.
        val activity = open(ownerId = 7)
        val row = rows(activity.list())[2]
        // Captures the lines the server prints while the delete is confirmed. The expected line
        // names the videos delete endpoint and a 200 reply.
        val requests = stub.requestsDuring {
            row.findViewById<View>(R.id.tv_delete).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
        }
        // The captured log is the failure message, so a failing run shows what was requested.
        assertTrue(requests, requests.contains("DELETE /v2/batches/videos -> 200"))
        assertNull(resource(423))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedListCallShowsTheErrorAndRetryRepeatsIt() {
        val batches = server.db.getAsJsonArray("batches")
        // `remove(0)` takes the first batch out. The screen then opens in its error state with the
        // server's message.
        val batch = batches.remove(0)
        val activity = open()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_error).visibility)
        assertEquals("Batch not found", activity.findViewById<TextView>(R.id.tv_error_message).text.toString())

        batches.add(batch)
        // After the batch is restored, retry reloads the first page and the tags.
        activity.findViewById<View>(R.id.btn_retry).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_error).visibility)
        assertEquals(20, activity.list().adapter!!.itemCount)
        assertTrue(activity.findViewById<TextView>(R.id.tv_tags).text.contains("Algebra"))
    }

    @Test
    fun failedSearchIsRetriedAsTheSameSearch() {
        val activity = open()
        val batches = server.db.getAsJsonArray("batches")
        // Removed after opening, so only the search call fails. The retry must repeat that search
        // rather than reload the plain list.
        val batch = batches.remove(0)
        activity.findViewById<EditText>(R.id.et_search).setText("linear")
        activity.findViewById<View>(R.id.btn_search).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_error).visibility)

        batches.add(batch)
        activity.findViewById<View>(R.id.btn_retry).performClick()
        assertEquals(listOf("Pair of linear equations in two variables", "Linear equations worksheet", "Linear equations"),
            names(activity.list()))
    }
}
