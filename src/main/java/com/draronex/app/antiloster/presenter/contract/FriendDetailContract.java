/*
 * Declares the view and presenter for the page of a friend or love device. Five of the seven
 * presenter methods pair by name with a view callback, and shareLoveSuccess carries a ShareEntity.
 * deleteFriend takes the live Jaxmpp connection and a BareJID, and its callback reports a Boolean
 * with the jid instead of a BaseModel. deleteLocalLove and deleteLocalFriend have no callback.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.ShareEntity;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.android.Jaxmpp;

/**
 * Contract for a friend or love device page.
 */
public class FriendDetailContract {
    public interface IFriendDetailView extends IBaseView {
        void updateRelationSuccess(BaseModel baseModel, String jid);
        void changeLoveVolumeSuccess(BaseModel baseModel);
        void deleteFriend(Boolean success, String jid);
        void deleteLoveDeviceSuccess(BaseModel baseModel, String deviceId);
        void shareLoveSuccess(BaseModel<ShareEntity> baseModel);
        void onFailed(String msg);
    }

    public interface IFriendDetailPresenter extends IBasePresenter<IFriendDetailView> {
        void updateFriendRelation(String jid, String type);
        void deleteFriend(String mobile, BareJID jid, Jaxmpp jaxmpp);
        void deleteLoveDevice(String deviceId);
        void deleteLocalLove(String owenMobile, String deviceId);
        void deleteLocalFriend(String owenMobile, String jid);
        void changeLoveVolume(String deviceId, int volume);
        void shareLove(String deviceId);
    }
}
