/*
 * Declares how Dagger builds what AppComponent injects. @Binds methods map interfaces to the
 * concrete presenters or view models Dagger constructs, and the companion supplies objects built
 * by hand. View models marked @IntoMap with a ViewModelKey land in one map keyed by class.
 * ViewModelFactory reads that map, so a screen can get any bound view model through the single
 * injected ViewModelProvider.Factory.
 */
package co.classplus.app.di

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.data.DataManager
import app.ui.base.BaseViewModel
import app.ui.batchtiming.BatchTimingContract
import app.ui.batchtiming.BatchTimingPresenter
import app.ui.batchtiming.BatchTimingView
import app.ui.datepicker.CleverTapHelper
import app.ui.login.otp.LoginOtpViewModel
import app.utils.rx.SchedulerProvider
import com.google.firebase.messaging.FirebaseMessaging
import dagger.Binds
import dagger.MapKey
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlin.reflect.KClass
import app.course.overview.CourseOverviewPresenter
import app.course.overview.OverviewPresenter
import app.course.overview.OverviewView

/**
 * Makes a view model's class the key of its entry in the map that ViewModelFactory receives.
 */
@MapKey
annotation class ViewModelKey(val value: KClass<out ViewModel>)

/**
 * Creates the view models that Dagger builds, by class.
 */
class ViewModelFactory @Inject constructor(
    private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        (creators[modelClass] ?: throw IllegalArgumentException("No view model $modelClass")).get() as T
}

@Module
abstract class AppModule {

    /**
     * Any Context request receives the Application, never an Activity context.
     */
    @Binds
    abstract fun context(application: Application): Context

    @Binds
    abstract fun batchTimingPresenter(presenter: BatchTimingPresenter<BatchTimingView>): BatchTimingContract<BatchTimingView>

    /**
     * Screens inject the interface; this routes them to the map-backed ViewModelFactory.
     */
    @Binds
    abstract fun viewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    /**
     * Adds LoginOtpViewModel to the factory's map. Without this entry, ViewModelFactory would
     * throw when the login screen requests it.
     */
    @Binds
    @IntoMap
    @ViewModelKey(LoginOtpViewModel::class)
    abstract fun loginOtpViewModel(viewModel: LoginOtpViewModel): ViewModel

    companion object {
        /**
         * Unscoped, so every presenter or view model that takes one gets its own and clearing it
         * affects only that owner.
         */
        @Provides
        fun compositeDisposable() = CompositeDisposable()

        /**
         * Hands out the Firebase messaging singleton for injection.
         */
        @Provides
        fun firebaseMessaging(): FirebaseMessaging = FirebaseMessaging.getInstance()

        /** One per app, so every view model that reports through it reaches the screen observing it. */
        @Provides
        @Singleton
        fun baseViewModel(dataManager: DataManager, schedulerProvider: SchedulerProvider, application: Application,
                          firebaseMessaging: FirebaseMessaging, cleverTapHelper: CleverTapHelper) =
            BaseViewModel(dataManager, schedulerProvider, application, firebaseMessaging, CompositeDisposable(), cleverTapHelper)
    }

    /**
     * Each presenter binding below works like the batch timing one. Dagger constructs the concrete
     * class for its contract type, and a new instance is made per injection.
     */
    @Binds
    abstract fun studentHomeworkPresenter(presenter: app.homework.studentdetail.StudentHomeworkPresenter<app.homework.studentdetail.StudentHomeworkView>):
        app.homework.studentdetail.StudentHomeworkMvpPresenter<app.homework.studentdetail.StudentHomeworkView>

    @Binds
    abstract fun groupInfoPresenter(presenter: app.chat.groupinfo.GroupInfoPresenter<app.chat.groupinfo.GroupInfoView>):
        app.chat.groupinfo.GroupInfoContract<app.chat.groupinfo.GroupInfoView>

    /**
     * Map entry so ViewModelFactory can create AddContactsViewModel.
     */
    @Binds
    @IntoMap
    @ViewModelKey(app.ui.contacts.add.AddContactsViewModel::class)
    abstract fun addContactsViewModel(viewModel: app.ui.contacts.add.AddContactsViewModel): ViewModel

    @Binds
    abstract fun batchFreeResourcesPresenter(
        presenter: app.freeresources.batch.BatchFreeResourcesPresenter<app.freeresources.batch.BatchFreeResourcesView>
    ): app.freeresources.batch.BatchFreeResourcesMvpPresenter<app.freeresources.batch.BatchFreeResourcesView>

    /**
     * Keyed by the batch overview view model class, a separate class from the course overview
     * presenter bound below.
     */
    @Binds
    @IntoMap
    @ViewModelKey(app.batch.overview.OverviewViewModel::class)
    abstract fun overviewViewModel(viewModel: app.batch.overview.OverviewViewModel): ViewModel

    @Binds
    abstract fun studentSelectionPresenter(presenter: app.homework.studentselection.StudentSelectionPresenter<app.homework.studentselection.StudentSelectionView>):
        app.homework.studentselection.StudentSelectionContract<app.homework.studentselection.StudentSelectionView>

    /**
     * Map entry so the homework create and update fragment can get its view model through the
     * factory.
     */
    @Binds
    @IntoMap
    @ViewModelKey(app.ui.homework.create.HomeworkCreateUpdateViewModel::class)
    abstract fun homeworkCreateUpdateViewModel(viewModel: app.ui.homework.create.HomeworkCreateUpdateViewModel): ViewModel

    /**
     * Satisfies CourseOverviewFragment's injected OverviewPresenter.
     */
    @Binds
    abstract fun overviewPresenter(presenter: CourseOverviewPresenter<OverviewView>): OverviewPresenter<OverviewView>

    @Binds
    abstract fun onlineOverviewPresenter(presenter: app.ui.onlineoverview.presenter.OnlineOverviewPresenterImpl<app.ui.onlineoverview.presenter.OnlineOverviewView>):
        app.ui.onlineoverview.presenter.OnlineOverviewPresenter<app.ui.onlineoverview.presenter.OnlineOverviewView>
}
