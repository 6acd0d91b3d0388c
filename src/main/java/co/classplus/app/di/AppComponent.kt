package co.classplus.app.di

import app.ui.batchtiming.BatchTimingActivity
import dagger.BindsInstance
import dagger.Component
import android.content.Context
import javax.inject.Singleton

/**
 * The app's object graph, built once by ClassplusApplication; screens inject themselves from it.
 */
@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {

    fun inject(activity: BatchTimingActivity)

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context): AppComponent
    }
}
