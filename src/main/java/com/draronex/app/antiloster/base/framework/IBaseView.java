package com.draronex.app.antiloster.base.framework;

import android.content.Context;

import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * The view of the MVP pattern: what every presenter may ask of its view.
 */
public interface IBaseView {

    /**
     * The context of the page's host, set while the page is attached.
     */
    Context getAContext();

    <T> LifecycleTransformer<T> bindLifecycle();
}
