package co.classplus.app

import android.app.Application
import android.content.Context
import co.classplus.app.data.model.chatV2.events.BaseSocketEvent
import co.classplus.app.di.AppComponent
import co.classplus.app.di.DaggerAppComponent
import co.classplus.app.utils.rx.RxBus

/**
 * The app's Application: keeps the app context for code that has no other, and builds the object graph
 * the screens inject from.
 */
class ClassplusApplication : Application() {

    companion object {
        lateinit var context: Context
        lateinit var instance: ClassplusApplication
    }

    lateinit var component: AppComponent

    private val socketEvents = RxBus<BaseSocketEvent>()

    /** The events the server pushes over its socket. */
    fun socketEvents(): RxBus<BaseSocketEvent> = socketEvents

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = applicationContext
        component = DaggerAppComponent.factory().create(this)
    }

    /** The app's own events (such as app.utils.events.RefreshEvent), for the screens that listen. */
    val rxBus = RxBus<Any>()
}
