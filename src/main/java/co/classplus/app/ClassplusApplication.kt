package co.classplus.app

import android.app.Application
import android.content.Context
import co.classplus.app.data.model.chatV2.events.BaseSocketEvent
import co.classplus.app.di.AppComponent
import co.classplus.app.di.DaggerAppComponent
import co.classplus.app.utils.rx.RxBus
import app.download.OfflineDownloadTracker

/**
 * The app's Application: keeps the app context for code that has no other, and builds the object graph
 * the screens inject from.
 */
class ClassplusApplication : Application() {

    /**
     * Set in onCreate. Reading them before that throws.
     */
    companion object {
        lateinit var context: Context
        lateinit var instance: ClassplusApplication
        /** Whether a server-sent deeplink may still be opened in this run. */
        var canShowDeeplink = true
    }

    /**
     * Built in onCreate; screens such as LoginActivity inject from it.
     */
    lateinit var component: AppComponent

    private val socketEvents = RxBus<BaseSocketEvent>()

    /** The events the server pushes over its socket. */
    fun socketEvents(): RxBus<BaseSocketEvent> = socketEvents

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = applicationContext
        // instance and context are set first, so anything built with the graph can already read
        // them.
        component = DaggerAppComponent.factory().create(this)
    }

    /** The app's own events (such as app.utils.events.RefreshEvent), for the screens that listen. */
    val rxBus = RxBus<Any>()

    /**
     * Created on first use, not at startup.
     */
    val downloadTracker by lazy { OfflineDownloadTracker(this) }
    /**
     * -1 until setSecuredDownloads is called.
     */
    private var securedDownloads = -1
    /**
     * 0 until setDownloadMode is called.
     */
    private var downloadMode = 0

    /** The folder downloads go to: the app's private files when [secured], else its external files. */
    fun getDownloadFolder(secured: Boolean): String? = (if (secured) filesDir else getExternalFilesDir(null))?.absolutePath

    fun setSecuredDownloads(secured: Int) {
        securedDownloads = secured
    }

    fun setDownloadMode(mode: Int) {
        downloadMode = mode
    }
}
