/*
 * Wraps a single PublishSubject, so each subscriber gets only the events sent after it subscribes.
 */
package co.classplus.app.utils.rx

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * An app-wide stream of events.
 */
class RxBus<T : Any> {
    private val subject = PublishSubject.create<T>()

    fun toObservable(): Observable<T> = subject
}
