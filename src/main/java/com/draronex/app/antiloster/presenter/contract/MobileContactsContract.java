/*
 * Declares the view and presenter pair for one request: getMobileFriendList takes a single String,
 * noteList, and answers through getMobileFriendListSuccess with a BaseModel wrapping a list of
 * Friend, or through onFailed with a message.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.Friend;

import java.util.List;

public class MobileContactsContract {
    public interface IMobileContactsView extends IBaseView {
        void onFailed(String msg);
        void getMobileFriendListSuccess(BaseModel<List<Friend>> baseModel);
    }

    public interface IMobileContactsPresenter extends IBasePresenter<IMobileContactsView> {
        void getMobileFriendList(String noteList);
    }
}
