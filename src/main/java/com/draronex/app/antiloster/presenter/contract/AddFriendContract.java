/*
 * Declares the view and presenter for looking up a user by phone number: the presenter takes the
 * number, and the view receives a BaseModel carrying a Friend or a failure message.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.Friend;

/**
 * Contract for finding a user by phone number.
 */
public class AddFriendContract {
    public interface IAddFriendView extends IBaseView {
        void getFriendInfoSuccess(BaseModel<Friend> baseModel);
        void onFailed(String msg);
    }

    public interface IAddFriendPresenter extends IBasePresenter<IAddFriendView> {
        void getFriendInfoByPhoneNum(String phone);
    }
}
