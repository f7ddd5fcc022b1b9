package com.draronex.app.antiloster.base.framwork;

import android.content.Context;

import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * MVP 视图: what every presenter may ask of its view.
 */
public interface IBaseView {

    Context getAContext();

    <T> LifecycleTransformer<T> bindLifecycle();
}
