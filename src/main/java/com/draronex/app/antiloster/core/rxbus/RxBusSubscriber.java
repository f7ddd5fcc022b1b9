/*
 * Subscribes to the bus by forwarding each event to onEvent and logging errors.
 */
package com.draronex.app.antiloster.core.rxbus;

import com.orhanobut.logger.Logger;

import io.reactivex.observers.ResourceObserver;

/**
 * Bus subscriber: each event goes to onEvent.
 */
public abstract class RxBusSubscriber<T> extends ResourceObserver<T> {

    @Override
    public void onNext(T t) {
        onEvent(t);
    }

    @Override
    public void onError(Throwable e) {
        // After an error the Rx contract ends the subscription, so no further events reach
        // onEvent.
        Logger.e("RxBus error : " + e);
    }

    @Override
    public void onComplete() {

    }

    protected abstract void onEvent(T t);
}
