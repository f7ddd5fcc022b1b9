package com.draronex.app.antiloster.base.framwork;

/**
 * MVP 主持人: attached to its view while the view lives.
 */
public interface IBasePresenter<V extends IBaseView> {

    void attachView(V view);

    void detachView();
}
