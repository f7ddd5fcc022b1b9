package com.draronex.app.antiloster.base.framework;

/**
 * The presenter of the MVP pattern: it is attached to its view while the view lives.
 */
public interface IBasePresenter<V extends IBaseView> {

    /**
     * The view stays attached until detachView.
     */
    void attachView(V view);

    void detachView();
}
