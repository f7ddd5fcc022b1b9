/*
 * Declares the view and presenter pair with two separate requests. getNewFriendList is keyed by a
 * jid and answers with a BaseModel wrapping a list of Friend, while getAllRequest is keyed by a
 * mobile and answers with a bare list of Request, with no BaseModel around it.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.Request;

import java.util.List;

public class NewFriendContract {
    public interface INewFriendView extends IBaseView {
        void getNewFriendListSuccess(BaseModel<List<Friend>> baseModel);
        void onFailed(String msg);
        void getAllRequestSuccess(List<Request> list);
    }
    public interface INewFriendPresenter extends IBasePresenter<INewFriendView> {
        void getNewFriendList(String jid);
        void getAllRequest( String mobile);
    }
}
