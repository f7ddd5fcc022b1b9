package com.draronex.app.antiloster.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * Base page with a presenter: made by initPresenter (may be null) when the page is created and
 * attached to this page until it is destroyed.
 */
public abstract class BaseMvpFragment<P extends IBasePresenter> extends BaseFragment implements IBaseView {

    protected P mPresenter;

    public abstract P initPresenter();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made after the CREATE event is sent and before the view exists, so the presenter must
        // not touch views here.
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            // Detached before the DESTROY event is sent; from here on the presenter's getV answers
            // null.
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public Context getAContext() {
        return mContext;
    }

    @Override
    public <T> LifecycleTransformer<T> bindLifecycle() {
        // Ends at the event matching the one current when the stream is subscribed.
        return bindToLifecycle();
    }
}
