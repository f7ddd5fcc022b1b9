/*
 * Backs a user's profile page in two steps. getLocalFriendByJid checks whether the jid is already
 * a stored friend of the account. addFriend sends a subscribe presence and records an outgoing
 * request. Both run their database and network work on the io scheduler, pass through the view's
 * bindLifecycle transformer, and deliver to the view on the main thread.
 */
package com.draronex.app.antiloster.presenter;

import android.content.Context;

import com.draronex.app.antiloster.base.BasePresenter;
import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.model.data.db.dao.FriendDao;
import com.draronex.app.antiloster.model.data.db.dao.RequestDao;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.Request;
import com.draronex.app.antiloster.presenter.contract.AddFriendDetailContract;
import com.orhanobut.logger.Logger;

import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * Sends a friend request over XMPP (a subscribe presence) and keeps it as a sent request, which
 * the contact page completes when the answer comes.
 */
public class AddFriendDetailPresenter extends BasePresenter<AddFriendDetailContract.IAddFriendDetailView>
        implements AddFriendDetailContract.IAddFriendDetailPresenter {

    private final FriendDao mFriendDao;
    private final RequestDao mRequestDao;

    /**
     * Both DAOs are taken once here and reused for every call on this presenter.
     */
    public AddFriendDetailPresenter(Context context) {
        mFriendDao = AntiLostDatabase.getInstance(context).getFriendDao();
        mRequestDao = AntiLostDatabase.getInstance(context).getRequestDao();
    }

    @Override
    public void getLocalFriendByJid(String owenMobile, String jid) {
        // A list of at most one, since RxJava cannot carry a null friend.
        Observable.fromCallable(() -> {
            Friend friend = mFriendDao.getFriendByJid(owenMobile, jid);
            return friend == null ? Collections.<Friend>emptyList() : Collections.singletonList(friend);
        })
                .compose(getV().<List<Friend>>bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(friends -> getV().getLocalFriendByJidSuccess(friends.isEmpty() ? null : friends.get(0)),
                        throwable -> Logger.e(throwable.getMessage()));
    }

    @Override
    public void addFriend(String userPhone, String friendJid, Jaxmpp jaxmpp) {
        // The presence is written before the local row. If the write throws, the insert is skipped
        // and the view is told addFriend(false).
        Observable.fromCallable(() -> {
            Presence presence = Presence.create();
            presence.setTo(JID.jidInstance(friendJid));
            presence.setType(StanzaType.subscribe);
            jaxmpp.getContext().getWriter().write(presence);
            // At most one request row per account and jid. Tapping again resends the presence but
            // adds no duplicate row.
            if (mRequestDao.getRequestByJid(userPhone, friendJid) == null) {
                Request request = new Request();
                request.setOwenMobile(userPhone);
                request.setJid(friendJid);
                // Marks the row as one this account sent, so it can be told apart from a request
                // received from the other side.
                request.setSend(true);
                mRequestDao.insert(request);
            }
            // Always true on this path; any failure surfaces only as an exception, which the error
            // handler maps to false.
            return true;
        })
                .compose(getV().<Boolean>bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> getV().addFriend(success), throwable -> getV().addFriend(false));
    }
}
