/*
 * getLocalFriendList takes an owenMobile, and the view receives a plain list of ICompanion through
 * getLocalFriendSuccess. The view declares no onFailed, unlike every other view in these
 * contracts.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.ICompanion;

import java.util.List;

/**
 * Contract for loading the local friends to search.
 */
public class QueryFriendContract {
    public interface IQueryFriendView extends IBaseView {
        void getLocalFriendSuccess(List<ICompanion> list);
    }
    public interface IQueryFriendPresenter extends IBasePresenter<IQueryFriendView> {
        void getLocalFriendList( String owenMobile);
    }
}
