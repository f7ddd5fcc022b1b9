/*
 * Provides one process-wide event bus backed by a serialized PublishSubject. post pushes any
 * object, and toObservable filters the stream down to one class.
 */
package com.draronex.app.antiloster.core.rxbus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus. Not sticky: only subscribers present at post time receive an event.
 */
public class RxBus {

    private static volatile RxBus sDefault;

    /**
     * toSerialized lets post be called from several threads without events reaching subscribers
     * concurrently.
     */
    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    public static RxBus getDefault() {
        // Double-checked locking: the volatile field ensures that a thread skipping the lock sees
        // a fully built instance.
        if (sDefault == null) {
            synchronized (RxBus.class) {
                if (sDefault == null) {
                    sDefault = new RxBus();
                }
            }
        }
        return sDefault;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        // ofType passes instances of the class and its subclasses; toObservable(Events.class)
        // receives every Events regardless of its tag or content.
        return mBus.ofType(type);
    }
}
