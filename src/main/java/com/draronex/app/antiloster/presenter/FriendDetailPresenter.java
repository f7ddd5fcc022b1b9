/*
 * Presents a friend's detail screen: it sends friend and paired-device changes to the server as
 * RSA-encrypted requests, and it removes friends and devices from the local database. Each network
 * method takes the same path. It builds a string map, turns it into JSON with Gson, and encrypts
 * the bytes with the public key from the login data. It then Base64-encodes the result and posts
 * it. The reply's encrypt field is decrypted with the app's private key and parsed into a
 * BaseModel, which goes to the view. Each pipeline goes through getV().bindLifecycle(), so a view
 * must be attached when a method is called.
 */
package com.draronex.app.antiloster.presenter;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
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
import com.draronex.app.antiloster.model.data.db.dao.LoveDeviceDao;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;
import com.draronex.app.antiloster.model.data.entity.ShareEntity;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.FriendDetailContract;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.observers.ResourceObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterModule;

/**
 * Network work goes through NetApi and RxJava, and local deletes go through the two DAOs; the only
 * state kept between calls is those DAO references.
 */
public class FriendDetailPresenter extends BasePresenter<FriendDetailContract.IFriendDetailView>
        implements FriendDetailContract.IFriendDetailPresenter {
    /**
     * Friend rows are looked up by owner mobile plus jid, both in deleteFriend and
     * deleteLocalFriend.
     */
    private FriendDao mFriendDao;
    /**
     * Used only by deleteLocalLove; the server-side removal of a device is the separate
     * deleteLoveDevice request.
     */
    private LoveDeviceDao mLoveDeviceDao;

    /**
     * The context is used only to reach the database; both DAOs come from getInstance(context), so
     * they share whatever that call returns.
     */
    public FriendDetailPresenter(Context context) {
        this.mFriendDao = AntiLostDatabase.getInstance(context).getFriendDao();
        this.mLoveDeviceDao = AntiLostDatabase.getInstance(context).getLoveDao();
    }

    /**
     * Sends {"jid": ..., "type": ...}; HashMap does not fix key order, so the server must read the
     * JSON by key, not position.
     */
    @Override
    public void updateFriendRelation(final String jid, final String type) {
        Map<String, String> param = new HashMap<>();
        param.put("jid", jid);
        param.put("type", type);
        String data = new Gson().toJson(param);
        // Requires login data to be present, since getEncrypt() is dereferenced directly; any
        // double-quote characters are removed so only the key text reaches RSAUtil.
        String pubKey = AccountManager.INSTANCE.getLoginData().getEncrypt();
        // getBytes() uses the platform default charset, which is UTF-8 on Android, so non-ASCII
        // jids are encrypted as UTF-8.
        byte[] encrypData = RSAUtil.encryptByPublicKey(data.getBytes(), pubKey.replace("\"", ""));
        // Base64.DEFAULT adds a line break every 76 characters and at the end. That encoded text
        // is the request body.
        String enString = Base64.encodeToString(encrypData, Base64.DEFAULT);
        RequestBody requestBody = RequestBody.create(ApiConstant.mediaType, enString);
        // map is applied after the three composed transformers, so decryption runs on whatever
        // thread XApi.getScheduler() leaves the stream on.
        NetApi.getNetService().updateFriendRelation(requestBody)//
                .compose(XApi.getApiTransformer())//
                .compose(XApi.getScheduler())//
                .compose(getV().bindLifecycle())//
                .map(new Function<ApiResult, BaseModel>() {
                    @Override
                    public BaseModel apply(ApiResult apiResult) throws Exception {
                        // On a null result or empty encrypt field this returns null; RxJava 2
                        // never emits null from map but ends the stream with a
                        // NullPointerException, so such a reply reaches BaseSubscriber as an error
                        // rather than onSuccess.
                        if (apiResult != null && !Kits.Empty.check(apiResult.getEncrypt())) {
                            String result = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                            Logger.e(result);
                            return new Gson().fromJson(result, BaseModel.class);
                        }
                        return null;
                    }
                }).subscribe(new BaseSubscriber(new ApiSubscriberListener<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                // The jid is passed back with the model so the view knows which friend the reply
                // belongs to, since the reply itself is not shown to carry it.
                getV().updateRelationSuccess(baseModel, jid);
            }

            @Override
            public void onFail(NetError error) {
                // The listener's base handling runs first, then the view gets the message, so both
                // happen on each failure.
                super.onFail(error);
                getV().onFailed(error.getMessage());
            }
        }, getV().getAContext(), false));
    }

    /**
     * Removes the friend from the XMPP roster store of the given session and then from the local
     * table. It runs on the io scheduler and reports to the view on the main thread; errors are
     * only logged, and the view is not told.
     */
    @Override
    public void deleteFriend(final String mobile, final BareJID jid, final Jaxmpp jaxmpp) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // Roster removal comes first; if it throws, the database row is not deleted and
                // onError runs instead of onNext.
                RosterModule.getRosterStore(jaxmpp.getSessionObject()).remove(jid);
                Friend friend = mFriendDao.getFriendByJid(mobile, jid.toString());
                // A missing local row is not an error: true is still emitted, so the view hears of
                // success whether or not a row existed.
                if (friend != null) {
                    mFriendDao.deleteFriend(friend);
                }
                e.onNext(true);
            }
        }).compose(getV().bindLifecycle())//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(new ResourceObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {
                        // The view always receives true here, since the source emits no other
                        // value, together with the jid as a string.
                        getV().deleteFriend(value, jid.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Asks the server to remove the paired device; only deviceId is sent, and the local row is
     * untouched here (deleteLocalLove does that).
     */
    @Override
    public void deleteLoveDevice(final String deviceId) {
        Map<String, String> param = new HashMap<>();
        param.put("deviceId", deviceId);
        String data = new Gson().toJson(param);
        String pubKey = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] encrypData = RSAUtil.encryptByPublicKey(data.getBytes(), pubKey.replace("\"", ""));
        String enString = Base64.encodeToString(encrypData, Base64.DEFAULT);
        RequestBody requestBody = RequestBody.create(ApiConstant.mediaType, enString);
        NetApi.getNetService().deleteLove(requestBody)//
                .compose(XApi.getApiTransformer())//
                .compose(XApi.getScheduler())//
                .compose(getV().bindLifecycle())//
                .map(new Function<ApiResult, BaseModel>() {
                    @Override
                    public BaseModel apply(ApiResult apiResult) throws Exception {
                        if (apiResult != null && !Kits.Empty.check(apiResult.getEncrypt())) {
                            String result = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                            Logger.e(result);
                            return new Gson().fromJson(result, BaseModel.class);
                        }
                        return null;
                    }
                }).subscribe(new BaseSubscriber(new ApiSubscriberListener<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                // deviceId is passed back so the view can drop the matching device, for example by
                // then calling deleteLocalLove.
                getV().deleteLoveDeviceSuccess(baseModel, deviceId);
            }

            @Override
            public void onFail(NetError error) {
                super.onFail(error);
                getV().onFailed(error.getMessage());
            }
        }, getV().getAContext(), true));
    }

    /**
     * Deletes the device row for this owner and device on the io scheduler and returns at once;
     * the caller gets no callback when it finishes.
     */
    @Override
    public void deleteLocalLove(final String owenMobile, final String deviceId) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Looking the row up first means an absent device is silently skipped rather than
                // passed to deleteLove.
                LoveDevice device = mLoveDeviceDao.getLoveDevice(owenMobile, deviceId);
                if (device != null) {
                    mLoveDeviceDao.deleteLove(device);
                }
            }
        }).compose(getV().bindLifecycle())//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe();
    }

    /**
     * Local-only counterpart of deleteFriend: it touches only the database, not the XMPP roster,
     * and gives the caller no completion callback.
     */
    @Override
    public void deleteLocalFriend(final String owenMobile, final String jid) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                Friend friend = mFriendDao.getFriendByJid(owenMobile, jid);
                if (friend != null) {
                    mFriendDao.deleteFriend(friend);
                }
            }
        }).compose(getV().bindLifecycle())//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe();
    }

    /**
     * The volume is sent as a string so every map value stays a String; volume 5 becomes
     * {"deviceId": ..., "volume": "5"}. No range check is made here.
     */
    @Override
    public void changeLoveVolume(String deviceId, int volume) {
        Map<String, String> param = new HashMap<>();
        param.put("deviceId", deviceId);
        param.put("volume", String.valueOf(volume));
        String data = new Gson().toJson(param);
        String pubKey = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] encrypData = RSAUtil.encryptByPublicKey(data.getBytes(), pubKey.replace("\"", ""));
        String enString = Base64.encodeToString(encrypData, Base64.DEFAULT);
        RequestBody requestBody = RequestBody.create(ApiConstant.mediaType, enString);
        NetApi.getNetService().changeLoveVolume(requestBody)//
                .compose(XApi.getApiTransformer())//
                .compose(XApi.getScheduler())//
                .compose(getV().bindLifecycle())//
                .map(new Function<ApiResult, BaseModel>() {
                    @Override
                    public BaseModel apply(ApiResult apiResult) throws Exception {
                        if (apiResult != null && !Kits.Empty.check(apiResult.getEncrypt())) {
                            String result = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                            Logger.e(result);
                            return new Gson().fromJson(result, BaseModel.class);
                        }
                        return null;
                    }
                }).subscribe(new BaseSubscriber(new ApiSubscriberListener<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                // Only the model reaches the view; the deviceId and volume are not passed back, so
                // the view must remember which change it asked for.
                getV().changeLoveVolumeSuccess(baseModel);
            }

            @Override
            public void onFail(NetError error) {
                super.onFail(error);
                getV().onFailed(error.getMessage());
            }
        }, getV().getAContext(), true));
    }

    /**
     * Requests share data for a device; the reply's data is typed as ShareEntity and handed to the
     * view on success.
     */
    @Override
    public void shareLove(String deviceId) {
        Map<String, String> param = new HashMap<>();
        param.put("deviceId", deviceId);
        String data = new Gson().toJson(param);
        String pubKey = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] encrypData = RSAUtil.encryptByPublicKey(data.getBytes(), pubKey.replace("\"", ""));
        String enString = Base64.encodeToString(encrypData, Base64.DEFAULT);
        RequestBody requestBody = RequestBody.create(ApiConstant.mediaType, enString);
        NetApi.getNetService().shareLove(requestBody)//
                .compose(XApi.getApiTransformer())//
                .compose(XApi.getScheduler())//
                .compose(getV().bindLifecycle())//
                .map(new Function<ApiResult, BaseModel<ShareEntity>>() {
                    @Override
                    public BaseModel<ShareEntity> apply(ApiResult apiResult) throws Exception {
                        if (apiResult != null && !Kits.Empty.check(apiResult.getEncrypt())) {
                            String result = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                            Logger.e(result);
                            // A TypeToken keeps the generic ShareEntity parameter; with
                            // BaseModel.class, Gson would fill the data field with a generic map
                            // instead of a ShareEntity.
                            return new Gson().fromJson(result, new TypeToken<BaseModel<ShareEntity>>() {
                            }.getType());
                        }
                        return null;
                    }
                }).subscribe(new BaseSubscriber(new ApiSubscriberListener<BaseModel<ShareEntity>>() {
            @Override
            public void onSuccess(BaseModel<ShareEntity> baseModel) {
                getV().shareLoveSuccess(baseModel);
            }

            @Override
            public void onFail(NetError error) {
                super.onFail(error);
                getV().onFailed(error.getMessage());
            }
        }, getV().getAContext(), true));
    }
}
