package co.classplus.app.di

import android.app.Application
import app.ui.batchtiming.BatchTimingActivity
import app.ui.login.otp.LoginActivity
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import app.course.overview.CourseOverviewFragment

/**
 * The app's object graph, built once by ClassplusApplication; screens inject themselves from it.
 */
@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {

    fun inject(activity: BatchTimingActivity)

    fun inject(activity: LoginActivity)

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application): AppComponent
    }

    // course overview
    fun inject(fragment: CourseOverviewFragment)
}
