package app

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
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
 * activity named by -Dstart.activity with -Dstart.extras=key=value,... (numbers, true/false and texts)
 * (-Dstart.token: the signed-in session's access token; -Dstart.usertype: its user type, 1 student or 3 tutor;
 * -Dstart.userid: its user id; -Dstart.wait: milliseconds to wait for the server after each step; -Dstart.steps:
 * what to type and tap); prints the texts shown, those of the dialogs showing, the screens and services that
 * were started and the notifications, and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The session is stored before the activity is built, so its startup already sees a
        // signed-in user.
        System.getProperty("start.token")?.let { DataManager(app).setAccessToken(it) }
        stubs.PhoneContacts.install()
        System.getProperty("start.usertype")?.let { DataManager(app).setUserType(it.toInt()) }
        System.getProperty("start.userid")?.let { DataManager(app).setUserId(it.toInt()) }
        // the user allows each permission that the manifest asks for
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        val intent = System.getProperty("start.activity")?.let { Intent().setClassName(app, it) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Entries without "=" are dropped. Each one splits at its first "=", so a value may itself
        // contain "=".
        System.getProperty("start.extras")?.split(",")?.filter { it.contains("=") }?.forEach {
            val (key, value) = it.split("=", limit = 2)
            // Tries Int first, then exactly "true" or "false", else a String. For
            // "n=5,on=true,t=x" that gives 5, true and "x".
            value.toIntOrNull()?.let { number -> intent.putExtra(key, number) }
                ?: value.toBooleanStrictOrNull()?.let { flag -> intent.putExtra(key, flag) } ?: intent.putExtra(key, value)
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // Runs what the activity posted while starting.
        ShadowLooper.idleMainLooper()
        // what the app starts is printed at the end (each settle() gathers it); its services run, as on a device
        val startedIntents = mutableListOf<Intent>()
        fun runStarted(): Boolean {
            // generateSequence stops at the first null, so this empties both queues.
            startedIntents.addAll(generateSequence { shadowOf(app).nextStartedActivity })
            val services = generateSequence { shadowOf(app).nextStartedService }.toList()
            startedIntents.addAll(services)
            services.filter { it.component != null }.forEach { service ->
                @Suppress("UNCHECKED_CAST")
                val serviceType = Class.forName(service.component!!.className) as Class<Service>
                // Each service gets one start with startId 1. Intents without a component are only
                // recorded.
                Robolectric.buildService(serviceType, service).create().startCommand(0, 1)
            }
            // A service that ran may have posted more work, so settle goes round again.
            return services.isNotEmpty()
        }
        // waits for the server and runs what its answers posted, again while a wait brings something new
        fun settle() {
            do {
                Thread.sleep(System.getProperty("start.wait", "0").toLong())
                // Checked before idling: whether anything was queued during the wait.
                val posted = !shadowOf(Looper.getMainLooper()).isIdle
                ShadowLooper.idleMainLooper()
            } while (runStarted() || posted)
        }
        settle()
        // an activity that the top one starts for a result is started in turn; when it closes, its result goes back
        val activities = mutableListOf(activity)
        val started = mutableListOf<Intent>()
        fun follow() {
            while (true) {
                val top = activities.last()
                val next = shadowOf(top).nextStartedActivityForResult
                // Only this app's activities are built. Anything else, or nothing, ends the chain.
                if (next != null && next.intent.component?.packageName == app.packageName) {
                    @Suppress("UNCHECKED_CAST")
                    val childType = Class.forName(next.intent.component!!.className) as Class<Activity>
                    activities.add(Robolectric.buildActivity(childType, next.intent).setup().get())
                    started.add(next.intent)
                } else if (top.isFinishing && activities.size > 1) {
                    activities.removeAt(activities.size - 1)
                    // started holds one intent per activity above the first, so both stacks shrink
                    // together.
                    shadowOf(activities.last()).receiveResult(started.removeAt(started.size - 1), shadowOf(top).resultCode, shadowOf(top).resultIntent)
                } else return
                settle()
            }
        }
        follow()
        // -Dstart.steps=id=text,id,...: types the text into the view of that id (in the dialog shown, else the top
        // activity; a date picker takes yyyy-MM-dd, a time picker HH:mm), or taps it; "?" asks the terminal;
        // id#2 is the second view of that id, id/2 the second row shown in the list of that id
        fun views(view: View): List<View> =
            listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: listOf())
        System.getProperty("start.steps")?.split(",")?.filter { it.isNotBlank() }?.forEach { step ->
            val target = step.substringBefore("=")
            val name = target.substringBefore("#").substringBefore("/")
            // For "rv_list#2/3" this gives name rv_list, the second match and its third row.
            // Without "#" the first match is used.
            val nth = target.substringBefore("/").substringAfter("#", "1").toInt()
            val id = app.resources.getIdentifier(name, "id", app.packageName).takeIf { it != 0 }
                ?: app.resources.getIdentifier(name, "id", "android")
            // A dialog is searched only while it is showing and actually contains that id.
            val root = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(id) != null }?.window?.decorView
                ?: activities.last().window.decorView
            // Fails when fewer views than asked carry that id.
            val view = views(root).filter { it.id == id }.elementAt(nth - 1).let { found ->
                target.substringAfter("/", "").toIntOrNull()?.let { (found as ViewGroup).getChildAt(it - 1) } ?: found
            }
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
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            println("== dialog ==")
            texts(dialog.window!!.decorView)
        }
        fun describe(intent: Intent): String = (intent.component?.className ?: intent.action) + (intent.extras?.let { extras ->
            extras.keySet().joinToString(", ", " {", "}") { key ->
                @Suppress("DEPRECATION")
                "$key=" + extras.get(key).let { value -> if (value is Intent) describe(value) else value }
            }
        } ?: "")
        if (startedIntents.isNotEmpty()) println("== started ==")
        startedIntents.forEach { println(describe(it)) }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        if (notifications.isNotEmpty()) println("== notifications ==")
        notifications.forEach { println("${it.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The target directory must already exist, or the file cannot be opened.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to target/screen.png")
    }
}
