/*
 * Gives callers a request observer. Replies go to a BaseSubscriberListener, and every error is
 * delivered to onFail as a NetError. The optional LoadingDialog is shown when the subscription
 * starts and dismissed on completion or on error.
 */
package com.draronex.app.antiloster.core.net.rx;

import android.content.Context;

import com.draronex.app.antiloster.core.net.NetError;
import com.draronex.app.antiloster.ui.widgets.dialog.LoadingDialog;

import io.reactivex.observers.ResourceObserver;

/**
 * Hands a request's reply to its listener; any error reaches onFail as a NetError. With
 * showLoading a loading dialog shows until the request ends.
 */
public class BaseSubscriber<T> extends ResourceObserver<T> {

    private final BaseSubscriberListener<T> mListener;
    private LoadingDialog mLoadingDialog;

    public BaseSubscriber(BaseSubscriberListener<T> listener) {
        mListener = listener;
    }

    public BaseSubscriber(BaseSubscriberListener<T> listener, Context context, boolean showLoading) {
        mListener = listener;
        // A dialog exists only when showLoading is true and context is non-null; the one-argument
        // constructor never shows one.
        if (showLoading && context != null) {
            mLoadingDialog = new LoadingDialog(context);
        }
    }

    @Override
    protected void onStart() {
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void onNext(T t) {
        mListener.onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        dismiss();
        // Errors that skipped getApiTransformer are wrapped here, so onFail always receives a
        // NetError.
        mListener.onFail(e instanceof NetError ? (NetError) e : new NetError(String.valueOf(e.getMessage()), e));
    }

    @Override
    public void onComplete() {
        dismiss();
    }

    private void dismiss() {
        // The isShowing check lets dismiss run safely when the dialog was never shown.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
