/*
 * Dagger generates the app-wide graph from this interface and AppModule. A caller builds it with
 * the nested Factory, passing the Application. Each screen listed here calls its inject method so
 * its @Inject fields are filled from the graph. @Singleton bindings live once per component.
 */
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

    /**
     * Each inject overload takes an exact type; a subclass not listed here gets no field
     * injection.
     */
    fun inject(activity: BatchTimingActivity)

    fun inject(activity: LoginActivity)

    /**
     * The Application passed to create is bound into the graph, which is what AppModule's Context
     * binding and the singleton BaseViewModel draw on.
     */
    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application): AppComponent
    }

    fun inject(fragment: app.leaderboard.ui.LeaderboardFragment)

    fun inject(activity: app.homework.studentdetail.StudentHomeworkActivity)

    fun inject(activity: app.chat.groupinfo.GroupInfoActivity)

    fun inject(activity: co.classplus.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity)

    fun inject(fragment: app.freeresources.batch.BatchFreeResourcesFragment)

    fun inject(fragment: app.batch.overview.BatchOverviewFragment)

    fun inject(activity: co.classplus.app.ui.tutor.batchdetails.BatchDetailsActivity)

    fun inject(activity: co.classplus.app.ui.tutor.batchdetails.homework.HomeworkCreateUpdateActivity)

    fun inject(fragment: app.ui.homework.create.HomeworkCreateUpdateFragment)

    fun inject(activity: co.classplus.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity)

    /**
     * Fills the fragment's presenter through AppModule's OverviewPresenter binding.
     */
    fun inject(fragment: CourseOverviewFragment)

    fun inject(activity: co.classplus.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity)
}
