/*
 * Declares one view and one presenter for renaming entries. Each change method on the presenter
 * pairs by name with a success callback on the view, and onFailed carries errors.
 * changeMarkSuccess carries an id and a type next to the reply, so one view can tell which entry
 * the reply concerns.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;

/**
 * Contract for the remark, name and SIM number of a friend or love device.
 */
public class ChangeFriendMarkContract {
    public interface IChangeFriendMarkView extends IBaseView {
        void changeMarkSuccess(BaseModel baseModel, String id, int type);
        void changeNicknameSuccess(BaseModel baseModel);
        void changeLovePhoneSuccess(BaseModel baseModel);
        void onFailed(String msg);
    }

    public interface IChangeFriendMarkPresenter extends IBasePresenter<IChangeFriendMarkView> {
        void changeLoveDeviceMark(String deviceId, String mark, int type);
        void changeFriendMark(String friendUid, String mark, String jid, int type);
        void changeNickname(String deviceId, String nickname);
        void changeLovePhone(String owenMobile, String deviceId, String phone);
        /**
         * No view callback pairs with updateChat, so this view reports no result for it.
         */
        void updateChat(String owenMobile, String uniqueId, int type, String mark);
    }
}
