/*
 * Declares the view and presenter for sending a friend request. The presenter reads a stored
 * friend by owner mobile and jid and sends a request through a Jaxmpp connection. The view
 * receives the stored Friend and a Boolean outcome, and declares no separate failure callback.
 */
package com.draronex.app.antiloster.presenter.contract;

import com.draronex.app.antiloster.base.framework.IBasePresenter;
import com.draronex.app.antiloster.base.framework.IBaseView;
import com.draronex.app.antiloster.model.data.entity.Friend;
import tigase.jaxmpp.android.Jaxmpp;

/**
 * Contract for sending a friend request.
 */
public class AddFriendDetailContract {
    public interface IAddFriendDetailView extends IBaseView {
        void getLocalFriendByJidSuccess(Friend friend);
        void addFriend(Boolean success);
    }

    public interface IAddFriendDetailPresenter extends IBasePresenter<IAddFriendDetailView> {
        void getLocalFriendByJid(String owenMobile, String jid);
        void addFriend(String userPhone, String friendJid, Jaxmpp jaxmpp);
    }
}
