/*
 * Answers an incoming friend request over XMPP and records the outcome. passFriend and
 * rejectFriend share answer, which on the io scheduler sends a presence of type subscribed or
 * unsubscribed to the requester. It then deletes that owner's stored request from that requester
 * and emits true on the main thread. updateFriendRelation sends an encrypted jid and type to the
 * server and hands the decrypted BaseModel to the view. addLocalFriend stores a friend row unless
 * one already exists for the same owner and jid.
 */
package com.draronex.app.antiloster.presenter;

import android.content.Context;
import android.util.Base64;

import com.draronex.app.antiloster.base.BasePresenter;
import com.draronex.app.antiloster.core.net.NetError;
import com.draronex.app.antiloster.core.net.XApi;
import com.draronex.app.antiloster.core.net.rx.BaseSubscriber;
import com.draronex.app.antiloster.framework.ApiConstant;
import com.draronex.app.antiloster.model.bean.ApiResult;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.model.data.db.dao.FriendDao;
import com.draronex.app.antiloster.model.data.db.dao.RequestDao;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.Request;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.VerifyFriendContract;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.RequestBody;
import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * Answers a friend request: accepting sends a subscribed presence, then tells the server
 * (relation "1") and keeps the friend locally; rejecting sends unsubscribed. Either way the
 * received request is done with.
 */
public class VerifyFriendPresenter extends BasePresenter<VerifyFriendContract.IVerifyFriendView>
        implements VerifyFriendContract.IVerifyFriendPresenter {

    /**
     * Holds friends per owner mobile; addLocalFriend reads and writes it.
     */
    private final FriendDao mFriendDao;
    /**
     * Holds received requests; answer removes the one it has replied to.
     */
    private final RequestDao mRequestDao;

    public VerifyFriendPresenter(Context context) {
        mFriendDao = AntiLostDatabase.getInstance(context).getFriendDao();
        mRequestDao = AntiLostDatabase.getInstance(context).getRequestDao();
    }

    @Override
    public void updateFriendRelation(String jid, String type) {
        // The body is built the same way as in ChangeFriendMarkPresenter: a JSON object of jid and
        // type, encrypted with the account's encrypt value and Base64-encoded.
        Map<String, String> params = new HashMap<>();
        params.put("jid", jid);
        params.put("type", type);
        String data = new Gson().toJson(params);
        String key = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] encryptByte = RSAUtil.encryptByPublicKey(data.getBytes(), key.replace("\"", ""));
        RequestBody requestBody = RequestBody.create(
                ApiConstant.mediaType, Base64.encodeToString(encryptByte, Base64.DEFAULT));
        NetApi.getNetService().updateFriendRelation(requestBody)
                .compose(XApi.<ApiResult>getApiTransformer())
                .compose(XApi.<ApiResult>getScheduler())
                .compose(getV().<ApiResult>bindLifecycle())
                .map(new Function<ApiResult, BaseModel>() {
                    @Override
                    public BaseModel apply(ApiResult apiResult) throws Exception {
                        // If the reply or its encrypt field is empty, null is returned, which
                        // RxJava 2 turns into an error, so updateRelationSuccess is not called.
                        if (apiResult == null || Kits.Empty.check(apiResult.getEncrypt())) {
                            return null;
                        }
                        String dataJson = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                        return new Gson().fromJson(dataJson, BaseModel.class);
                    }
                })
                .subscribe(new BaseSubscriber<>(new ApiSubscriberListener<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel model) {
                        getV().updateRelationSuccess(model);
                    }

                    @Override
                    public void onFail(NetError error) {
                        super.onFail(error);
                        getV().onFailed(error.getMessage());
                    }
                }, getV().getAContext(), true));
    }

    @Override
    public void addLocalFriend(Friend friend) {
        Completable.fromAction(() -> {
            // The check and the insert run in one action on io, keyed by owner mobile and jid. A
            // repeated call for the same friend keeps the first row and drops the new Friend
            // object.
            if (mFriendDao.getFriendByJid(friend.getOwenMobile(), friend.getJid()) == null) {
                mFriendDao.insertFriend(friend);
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    @Override
    public void passFriend(String ownMobile, String friendJid, Jaxmpp jaxmpp) {
        // The callable in answer returns only true, so the view's passFriend gets true together
        // with the jid. A failed presence write or database error goes to onFailed with its
        // message instead.
        answer(ownMobile, friendJid, jaxmpp, StanzaType.subscribed)
                .subscribe(ok -> getV().passFriend(ok, friendJid), throwable -> getV().onFailed(throwable.getMessage()));
    }

    @Override
    public void rejectFriend(String ownMobile, String friendJid, Jaxmpp jaxmpp) {
        // Same flow as passFriend with an unsubscribed presence; the view's rejectFriend gets only
        // the Boolean, not the jid.
        answer(ownMobile, friendJid, jaxmpp, StanzaType.unsubscribed)
                .subscribe(ok -> getV().rejectFriend(ok), throwable -> getV().onFailed(throwable.getMessage()));
    }

    private Observable<Boolean> answer(String ownMobile, String friendJid, Jaxmpp jaxmpp, StanzaType type) {
        // The callable is lazy: nothing is sent until someone subscribes, and each subscription
        // sends the presence again. It runs on io under the view's lifecycle binding, and its
        // result is delivered on the Android main thread.
        return Observable.fromCallable(() -> {
            Presence presence = Presence.create();
            presence.setTo(JID.jidInstance(friendJid));
            presence.setType(type);
            // The presence is written before the request is looked up, so if writing throws, the
            // stored request is kept.
            jaxmpp.getContext().getWriter().write(presence);
            // The request is found by owner mobile and requester jid; if there is none, only the
            // delete is skipped.
            Request request = mRequestDao.getRequestByJid(ownMobile, friendJid);
            if (request != null) {
                mRequestDao.delete(request);
            }
            Logger.e("answered friend request " + friendJid + " : " + type);
            return true;
        })
                .compose(getV().<Boolean>bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
