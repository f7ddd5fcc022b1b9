/*
 * Declares the view and presenter for setting a group nickname. changeGroupMark answers through
 * changeGroupMarkSuccess, whose model holds an Integer result, or through onFailed.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;

/**
 * Contract for my nickname in a group.
 */
public class ChangeGroupMarkContract {
    public interface IGroupMarkView extends IBaseView {
        void changeGroupMarkSuccess(BaseModel<Integer> baseModel);
        void onFailed(String msg);
    }

    public interface IGroupMarkPresenter extends IBasePresenter<IGroupMarkView> {
        void changeGroupMark(String groupId, String mark);
        /**
         * No view callback pairs with updateGroupMember.
         */
        void updateGroupMember(String owenAcc, String groupId, String memberAcc, String nickname);
    }
}
