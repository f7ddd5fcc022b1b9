package com.draronex.app.antiloster.base;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;

/**
 * Base presenter: holds the attached view, which getV answers (null once detached).
 */
public abstract class BasePresenter<V extends IBaseView> implements IBasePresenter<V> {

    private V mView;

    @Override
    public void attachView(V view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    public V getV() {
        // Null before attachView and after detachView, so callers check it before use.
        return mView;
    }
}
