package com.draronex.app.antiloster.core.net.rx;

import com.draronex.app.antiloster.core.net.NetError;
import com.orhanobut.logger.Logger;

/**
 * What a request answers: onSuccess with the reply, onFail with the error (logged here).
 */
public abstract class BaseSubscriberListener<T> {

    public abstract void onSuccess(T t);

    /**
     * The default only logs; overrides that want the log call super.
     */
    public void onFail(NetError error) {
        Logger.e("request failed : " + error.getMessage());
    }
}
