package co.classplus.app.di

import app.ui.batchtiming.BatchTimingContract
import app.ui.batchtiming.BatchTimingPresenter
import app.ui.batchtiming.BatchTimingView
import dagger.Binds
import dagger.Module
import dagger.Provides
import io.reactivex.disposables.CompositeDisposable

@Module
abstract class AppModule {

    @Binds
    abstract fun batchTimingPresenter(presenter: BatchTimingPresenter<BatchTimingView>): BatchTimingContract<BatchTimingView>

    companion object {
        @Provides
        fun compositeDisposable() = CompositeDisposable()
    }
}
