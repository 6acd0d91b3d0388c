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

    // leaderboard
    fun inject(fragment: app.leaderboard.ui.LeaderboardFragment)

    // a student's homework
    fun inject(activity: app.homework.studentdetail.StudentHomeworkActivity)

    // chat group info
    fun inject(activity: app.chat.groupinfo.GroupInfoActivity)

    // add contacts
    fun inject(activity: co.classplus.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity)

    // batch free resources
    fun inject(fragment: app.freeresources.batch.BatchFreeResourcesFragment)

    // batch overview
    fun inject(fragment: app.batch.overview.BatchOverviewFragment)

    fun inject(activity: co.classplus.app.ui.tutor.batchdetails.BatchDetailsActivity)

    // homework
    fun inject(activity: co.classplus.app.ui.tutor.batchdetails.homework.HomeworkCreateUpdateActivity)

    fun inject(fragment: app.ui.homework.create.HomeworkCreateUpdateFragment)

    fun inject(activity: co.classplus.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity)

    // course overview
    fun inject(fragment: CourseOverviewFragment)

    // course order and purchase
    fun inject(activity: co.classplus.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity)
}
