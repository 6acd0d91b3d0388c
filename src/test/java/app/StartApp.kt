package app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.data.DataManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Starts the app in Robolectric (README: "Start the app"): the launcher activity of the manifest, or the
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
        System.getProperty("start.usertype")?.let { DataManager(app).setUserType(it.toInt()) }
        val intent = System.getProperty("start.activity")?.let { Intent().setClassName(app, it) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        System.getProperty("start.extras")?.split(",")?.filter { it.contains("=") }?.forEach {
            val (key, value) = it.split("=", limit = 2)
            value.toIntOrNull()?.let { number -> intent.putExtra(key, number) } ?: intent.putExtra(key, value)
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
        // -Dstart.steps=id=text,id,...: types the text into the view of that id, or taps it; "?" asks the terminal
        System.getProperty("start.steps")?.split(",")?.filter { it.isNotBlank() }?.forEach { step ->
            val name = step.substringBefore("=")
            val view = activity.findViewById<View>(app.resources.getIdentifier(name, "id", app.packageName))
            if (!step.contains("=")) view.performClick()
            else (view as TextView).text = step.substringAfter("=").let { value ->
                if (value != "?") value else File("/dev/tty").run { appendText("$name: "); bufferedReader().readLine() }
            }
            settle()
        }

        val root = activity.window.decorView
        println("== ${type.simpleName} ==")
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
