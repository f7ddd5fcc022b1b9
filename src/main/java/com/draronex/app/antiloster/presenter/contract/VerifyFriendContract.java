/*
 * Declares the view and presenter pair for accepting or rejecting friends and updating a friend
 * relation. updateFriendRelation answers through updateRelationSuccess. passFriend and
 * rejectFriend take ownMobile, friendJid and a Tigase Jaxmpp client, and the view methods of the
 * same names get a Boolean flag. Only passFriend also gets friendJid back. addLocalFriend has no
 * view callback.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.entity.Friend;

import tigase.jaxmpp.android.Jaxmpp;

public class VerifyFriendContract {
    public interface IVerifyFriendView extends IBaseView {
        void updateRelationSuccess(BaseModel baseModel);
        void onFailed(String msg);
        void passFriend(Boolean flag, String friendJid);
        void rejectFriend(Boolean flag);
    }
    public interface IVerifyFriendPresenter extends IBasePresenter<IVerifyFriendView> {
        void updateFriendRelation(String jid, String type);
        void addLocalFriend(Friend friend);
        void passFriend(String ownMobile, String friendJid,Jaxmpp jaxmpp);
        void rejectFriend(String ownMobile, String friendJid, Jaxmpp jaxmpp);
    }
}
