package app.utils.rx

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The schedulers server calls run on (io) and report on (ui).
 */
class SchedulerProvider @Inject constructor() {
    /**
     * Both return RxJava's shared schedulers, the same instance on every call.
     */
    fun io(): Scheduler = Schedulers.io()
    fun ui(): Scheduler = AndroidSchedulers.mainThread()
}
