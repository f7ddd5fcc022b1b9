/*
 * Serves the friend-list view. Two methods fetch friend data from the server, and the rest read or
 * write friends, love devices and friend requests in the local database through DAOs. Each server
 * reply arrives in an encrypted field, which is decrypted with RSAUtil and the app's private key,
 * then parsed by Gson into a BaseModel and handed to the view. The new-friend request body is
 * itself RSA-encrypted with the key from the current login and then Base64-encoded. Each method
 * calls getV() while building its chain, so a view must be attached when any of them is called.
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
import com.draronex.app.antiloster.model.bean.ICompanion;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.model.data.db.dao.FriendDao;
import com.draronex.app.antiloster.model.data.db.dao.LoveDeviceDao;
import com.draronex.app.antiloster.model.data.db.dao.RequestDao;
import com.draronex.app.antiloster.model.data.entity.Contacts;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;
import com.draronex.app.antiloster.model.data.entity.Request;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.FriendContract;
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
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * The only state is the three DAOs, set once in the constructor, so the methods can be called in
 * any order and each runs independently of the others.
 */
public class FriendPresenter extends BasePresenter<FriendContract.IFriendListView>
        implements FriendContract.IFriendListPresenter {
    private FriendDao mFriendDao;
    private LoveDeviceDao mLoveDeviceDao;
    private RequestDao mRequestDao;

    /**
     * The database singleton is looked up through the context for each DAO; only the DAOs are
     * kept, not the context.
     */
    public FriendPresenter(Context context) {
        mFriendDao = AntiLostDatabase.getInstance(context).getFriendDao();
        mLoveDeviceDao = AntiLostDatabase.getInstance(context).getLoveDao();
        mRequestDao = AntiLostDatabase.getInstance(context).getRequestDao();
    }

    @Override
    public void getFriendList() {
        // The reply passes through the API and scheduler transformers and the view's lifecycle
        // binding before map, so decryption and parsing below run on whatever thread those leave
        // the stream on.
        NetApi.getNetService()
                .getFriendList()
                .compose(XApi.<ApiResult>getApiTransformer())
                .compose(XApi.<ApiResult>getScheduler())
                .compose(getV().bindLifecycle())
                .map(new Function<ApiResult, BaseModel<Contacts>>() {
                    @Override
                    public BaseModel apply(ApiResult result) throws Exception {
                        // Only a non-null result with a non-empty encrypt field is decrypted. The
                        // decrypted text is logged and parsed with a TypeToken so Gson keeps the
                        // generic Contacts type inside BaseModel.
                        if (result != null && !Kits.Empty.check(result.getEncrypt())) {
                            String rsaJson = RSAUtil.getRsaJson(result.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                            Logger.e(rsaJson);
                            return new Gson().fromJson(rsaJson,
                                    new TypeToken<BaseModel<Contacts>>() {
                                    }.getType());
                        }
                        // RxJava 2 turns a null returned from map into a NullPointerException
                        // error, so an empty reply reaches the subscriber as a failure rather than
                        // as onSuccess.
                        return null;
                    }
                })
                .subscribe(new BaseSubscriber<BaseModel<Contacts>>(new ApiSubscriberListener<BaseModel<Contacts>>() {
                    @Override
                    public void onSuccess(BaseModel<Contacts> contactsBaseModel) {
                        getV().getFriendListSuccess(contactsBaseModel);
                    }

                    @Override
                    public void onFail(NetError error) {
                        // super.onFail runs before the view is told, and the view receives only
                        // the error's message text.
                        super.onFail(error);
                        getV().onFailed(error.getMessage());
                    }
                }, getV().getAContext(), false));

    }

    @Override
    public void getNewFriendList(String jid) {
        // The payload is a one-key JSON object; for example, jid "abc" is serialized by Gson as
        // {"jid":"abc"}.
        Map<String, String> params = new HashMap<>();
        params.put("jid", jid);
        String data = new Gson().toJson(params);
        // This dereferences getLoginData() and its encrypt value, so both must be present when
        // this method is called.
        String key = AccountManager.INSTANCE.getLoginData().getEncrypt();
        // Double quotes are stripped from the stored key before use, so a value held as "\"XYZ\""
        // is passed as XYZ. The JSON bytes are encrypted with that public key.
        byte[] dataBytes = RSAUtil.encryptByPublicKey(data.getBytes(), key.replace("\"", ""));
        // Base64.DEFAULT inserts line breaks into long output. The resulting text, not the raw
        // encrypted bytes, becomes the body with ApiConstant.mediaType.
        RequestBody body = RequestBody.create(ApiConstant.mediaType, Base64.encodeToString(dataBytes, Base64.DEFAULT));
        NetApi.getNetService()
                .getNewFriendList(body)
                .compose(XApi.<ApiResult>getApiTransformer())
                .compose(XApi.<ApiResult>getScheduler())
                .compose(getV().bindLifecycle())
                .map(new Function<ApiResult, BaseModel<List<Friend>>>() {
                    @Override
                    public BaseModel apply(ApiResult result) throws Exception {
                        // This is the same decrypt-and-parse step as in getFriendList, here typed
                        // as a list of Friend.
                        if (result != null && !Kits.Empty.check(result.getEncrypt())) {
                            String rsaJson = RSAUtil.getRsaJson(result.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                            Logger.e(rsaJson);
                            return new Gson().fromJson(rsaJson,
                                    new TypeToken<BaseModel<List<Friend>>>() {
                                    }.getType());
                        }
                        return null;
                    }
                })
                .subscribe(new BaseSubscriber<BaseModel<List<Friend>>>(
                        new ApiSubscriberListener<BaseModel<List<Friend>>>() {
                            @Override
                            public void onSuccess(BaseModel<List<Friend>> listBaseModel) {
                                getV().getNewFriendListSuccess(listBaseModel);
                            }

                            @Override
                            public void onFail(NetError error) {
                                super.onFail(error);
                                getV().onFailed(error.getMessage());
                            }

                        }, getV().getAContext(), false));
    }

    @Override
    public void saveFriendData(final String mobile, final List<ICompanion> list) {
        // The size is read once on the calling thread, before the action runs. The list must not
        // be null, and an empty list makes the loop do nothing.
        final int count = list.size();
        // The whole loop runs in one action, so an exception on any entry stops the entries after
        // it. subscribe() is called with no callbacks, so the view is not told when saving ends.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                for (int i = 0; i < count; i++) {
                    // type 2 entries are friends, all others are love devices
                    if (list.get(i).getFriendType() == ICompanion.TYPE_FRIEND_DEVICE) {
                        Friend friend = (Friend) list.get(i);
                        // Friends with an empty jid are skipped without any error.
                        if (!Kits.Empty.check(friend.getJid())) {
                            // A fresh entity is built from the incoming one so the owner's mobile
                            // is stamped on each saved row alongside the copied fields.
                            Friend friendDb = new Friend();
                            friendDb.setOwenMobile(mobile);
                            friendDb.setJid(friend.getJid());
                            friendDb.setMobile(friend.getMobile());
                            friendDb.setSignature(friend.getSignature());
                            friendDb.setFriendUid(friend.getFriendUid());
                            friendDb.setAvatar(friend.getAvatar());
                            friendDb.setNickname(friend.getNickname());
                            friendDb.setFriendNick(friend.getFriendNick());
                            friendDb.setId(friend.getId());
                            friendDb.setIsLove(friend.getIsLove());
                            friendDb.setFriendType(friend.getFriendType());
                            // This is an upsert keyed on owner mobile and jid. A row that already
                            // exists is updated (by its row id) rather than inserted twice.
                            Friend stored = mFriendDao.getFriendByJid(mobile, friendDb.getJid());
                            if (stored == null) {
                                mFriendDao.insertFriend(friendDb);
                            } else {
                                // Copying the stored dbId onto the new entity is what lets
                                // updateFriend replace the existing row in place.
                                friendDb.setDbId(stored.getDbId());
                                mFriendDao.updateFriend(friendDb);
                            }
                        }

                    } else {
                        // Any entry whose type is not TYPE_FRIEND_DEVICE is cast to LoveDevice, so
                        // a companion of any other class would make the action fail with
                        // ClassCastException.
                        LoveDevice device = (LoveDevice) list.get(i);
                        // Devices are keyed on owner mobile plus deviceId, and one with an empty
                        // deviceId is skipped.
                        if (!Kits.Empty.check(device.getDeviceId())) {
                            LoveDevice loveDevice = new LoveDevice();
                            loveDevice.setOwenMobile(mobile);
                            loveDevice.setId(device.getId());
                            loveDevice.setDeviceId(device.getDeviceId());
                            loveDevice.setImei(device.getImei());
                            loveDevice.setJid(device.getJid());
                            loveDevice.setHeadIcon(device.getHeadIcon());
                            loveDevice.setAddTime(device.getAddTime());
                            loveDevice.setDeviceType(device.getDeviceType());
                            loveDevice.setMark(device.getMark());
                            loveDevice.setPhone(device.getPhone());
                            loveDevice.setNickName(device.getNickName());
                            loveDevice.setOnline(device.getOnline());
                            loveDevice.setUid(device.getUid());
                            loveDevice.setSimMobile(device.getSimMobile());
                            // This is the same upsert as for friends: a match keeps its stored
                            // dbId so updateLove changes that row instead of adding a second one.
                            LoveDevice stored = mLoveDeviceDao.getLoveDevice(mobile, loveDevice.getDeviceId());
                            if (stored==null) {
                                mLoveDeviceDao.insertLove(loveDevice);
                            }else {
                                loveDevice.setDbId(stored.getDbId());
                                mLoveDeviceDao.updateLove(loveDevice);
                            }
                        }
                    }
                }
            }
        })
                .compose(getV().bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    public void deleteFriendByJid(final String owenMobile, final String jid) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The row is looked up first because deleteFriend takes an entity. A jid with no
                // stored friend for this owner leaves the database unchanged.
                Friend friendByJid = mFriendDao.getFriendByJid(owenMobile, jid);
                if (friendByJid != null){
                    mFriendDao.deleteFriend(friendByJid);
                }
            }
        })
                .compose(getV().bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    public void deleteRequest(final Request request) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The request is handed to the DAO on the io scheduler, and the view gets no
                // callback when the delete finishes.
                mRequestDao.delete(request);
            }
        })
                .compose(getV().bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    public void addRequest(final Request request) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The given request is inserted as is on the io scheduler. As with the other
                // writes, nothing is reported back to the view.
                mRequestDao.insert(request);
            }
        })
                .compose(getV().bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    public void getRequestByJid(final String mobile, final String jid) {
        Observable.create(new ObservableOnSubscribe<Request>() {
            @Override
            public void subscribe(ObservableEmitter<Request> e) throws Exception {
                // RxJava 2 turns onNext(null) into a NullPointerException error, so when no
                // request is stored, the flow goes to onError below rather than onNext.
                e.onNext(mRequestDao.getRequestByJid(mobile,jid));
            }
        })
                .compose(getV().bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResourceObserver<Request>() {
                    @Override
                    public void onNext(Request request) {
                        getV().getRequestByJidSuccess(request,jid);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error, including the null case above, is reported to the view as a
                        // lookup that found no request for this jid, with the original jid passed
                        // back.
                        getV().getRequestByJidSuccess(null,jid);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
