/*
 * Declares the view and presenter pair for one group's details, deletion and teardown, with
 * IBasePresenter typed by the view. getGroupInfoByRoomId and deleteGroup are keyed by roomId alone
 * and answer with a BaseModel, while destroyGroup takes a Tigase Jaxmpp client and the full
 * RoomEntity and answers only with a boolean.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.RoomEntity;

import tigase.jaxmpp.android.Jaxmpp;

public class GroupInfoContract {
    public interface IGroupInfoView extends IBaseView {
        void onFailed(String msg);
        void getGroupInfoSuccess(BaseModel<RoomEntity> baseModel);
        void deleteGroupSuccess(BaseModel baseModel);
        void destroyGroupSuccess(boolean flag);
    }
    public interface IGroupInfoPresenter extends IBasePresenter<IGroupInfoView> {
        void getGroupInfoByRoomId(String roomId);
        void deleteGroup(String roomId);
        void destroyGroup(Jaxmpp jaxmpp, RoomEntity entity);
        /**
         * updateDBData has no matching callback in IGroupInfoView.
         */
        void updateDBData( String mobile, String roomId);
    }
}
