package app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import app.data.DataManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Starts the app in Robolectric (README: "Start the app"): the launcher activity of the manifest, or the
 * activity named by -Dstart.activity with -Dstart.extras=key=value,... (numbers, true/false and texts) (-Dstart.token: the signed-in session's
 * access token; -Dstart.wait: milliseconds to wait for the server after each step; -Dstart.steps: what to type
 * activity named by -Dstart.activity with -Dstart.extras=key=value,... (-Dstart.token: the signed-in session's
 * access token; -Dstart.usertype: its user type, 1 student or 3 tutor; -Dstart.wait: milliseconds to wait for the server after each step; -Dstart.steps: what to type
 * and tap); prints the texts shown and saves
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        System.getProperty("start.token")?.let { DataManager(app).setAccessToken(it) }
        stubs.PhoneContacts.install()
        System.getProperty("start.usertype")?.let { DataManager(app).setUserType(it.toInt()) }
        val intent = System.getProperty("start.activity")?.let { Intent().setClassName(app, it) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        System.getProperty("start.extras")?.split(",")?.filter { it.contains("=") }?.forEach {
            val (key, value) = it.split("=", limit = 2)
            value.toIntOrNull()?.let { number -> intent.putExtra(key, number) }
                ?: value.toBooleanStrictOrNull()?.let { flag -> intent.putExtra(key, flag) } ?: intent.putExtra(key, value)
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        ShadowLooper.idleMainLooper()
        fun settle() {
            Thread.sleep(System.getProperty("start.wait", "0").toLong())
            ShadowLooper.idleMainLooper()
        }
        settle()
        // an activity that the top one starts for a result is started in turn; when it closes, its result goes back
        val activities = mutableListOf(activity)
        val started = mutableListOf<Intent>()
        fun follow() {
            while (true) {
                val top = activities.last()
                val next = shadowOf(top).nextStartedActivityForResult
                if (next != null && next.intent.component?.packageName == app.packageName) {
                    @Suppress("UNCHECKED_CAST")
                    val childType = Class.forName(next.intent.component!!.className) as Class<Activity>
                    activities.add(Robolectric.buildActivity(childType, next.intent).setup().get())
                    started.add(next.intent)
                } else if (top.isFinishing && activities.size > 1) {
                    activities.removeAt(activities.size - 1)
                    shadowOf(activities.last()).receiveResult(started.removeAt(started.size - 1), shadowOf(top).resultCode, shadowOf(top).resultIntent)
                } else return
                settle()
            }
        }
        follow()
        // -Dstart.steps=id=text,id,...: types the text into the view of that id (in the dialog shown, else the top
        // activity; a date picker takes yyyy-MM-dd, a time picker HH:mm), or taps it; "?" asks the terminal;
        // id#2 is the second view of that id (a list's row)
        fun views(view: View): List<View> =
            listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: listOf())
        System.getProperty("start.steps")?.split(",")?.filter { it.isNotBlank() }?.forEach { step ->
            val name = step.substringBefore("=").substringBefore("#")
            val nth = step.substringBefore("=").substringAfter("#", "1").toInt()
            val id = app.resources.getIdentifier(name, "id", app.packageName).takeIf { it != 0 }
                ?: app.resources.getIdentifier(name, "id", "android")
            val root = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(id) != null }?.window?.decorView
                ?: activities.last().window.decorView
            val view = views(root).filter { it.id == id }.elementAt(nth - 1)
            if (!step.contains("=")) view.performClick()
            else step.substringAfter("=").let { value ->
                if (value != "?") value else File("/dev/tty").run { appendText("$name: "); bufferedReader().readLine() }
            }.let { value ->
                when (view) {
                    is DatePicker -> value.split("-").map { it.toInt() }.let { view.updateDate(it[0], it[1] - 1, it[2]) }
                    is TimePicker -> value.split(":").map { it.toInt() }.let { view.hour = it[0]; view.minute = it[1] }
                    else -> (view as TextView).text = value
                }
            }
            settle()
            follow()
        }

        val root = activities.last().window.decorView
        println("== ${activities.last().javaClass.simpleName} ==")
        fun texts(view: View) {
            if (view is TextView && view.isShown && view.text.isNotBlank()) println(view.text)
            if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
        }
        texts(root)
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to target/screen.png")
    }
}
