package co.classplus.app

import android.app.Application
import android.content.Context

/**
 * The app's Application: keeps the app context for code that has no other.
 */
class ClassplusApplication : Application() {

    companion object {
        lateinit var context: Context
        lateinit var instance: ClassplusApplication
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = applicationContext
    }
}
