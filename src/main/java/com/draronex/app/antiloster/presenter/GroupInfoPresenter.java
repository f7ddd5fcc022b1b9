/*
 * Presenter for one group screen that fetches a room's details or leaves it through encrypted HTTP
 * calls, destroys the room over XMPP, and removes its local records. Each HTTP call builds a small
 * JSON body, encrypts it with the server public key from the login data, and Base64-encodes it.
 * The reply's `encrypt` field is decrypted with the app's private key and parsed by Gson before
 * the view receives it. `destroyGroup` sends a multi-user-chat owner destroy IQ and then leaves
 * the room. `updateDBData` deletes the stored group row and its member rows; every stream is
 * composed with the view's `bindLifecycle` transformer.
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
import com.draronex.app.antiloster.model.data.db.dao.GroupDao;
import com.draronex.app.antiloster.model.data.db.dao.GroupMemberDao;
import com.draronex.app.antiloster.model.data.entity.GroupEntity;
import com.draronex.app.antiloster.model.data.entity.GroupMember;
import com.draronex.app.antiloster.model.data.entity.RoomEntity;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.GroupInfoContract;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.observers.ResourceCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class GroupInfoPresenter extends BasePresenter<GroupInfoContract.IGroupInfoView>
        implements GroupInfoContract.IGroupInfoPresenter {

    /**
     * Both DAOs come from the same database singleton and are used only by `updateDBData`.
     */
    private GroupDao mGroupDao;
    private GroupMemberDao mGroupMemberDao;

    public GroupInfoPresenter(Context context) {
        mGroupDao = AntiLostDatabase.getInstance(context).getGroupDao();
        mGroupMemberDao = AntiLostDatabase.getInstance(context).getGroupMemberDao();
    }


    @Override
    public void getGroupInfoByRoomId(String roomId) {
        // The request payload is a single-key JSON object; for roomId "r1@muc" it is
        // {"roomJID":"r1@muc"}.
        Map<String, String> map = new HashMap<>();
        map.put("roomJID", roomId);
        String JsonStr = new Gson().toJson(map);
        // Every double-quote character is stripped from the stored key before it is passed to the
        // RSA encryption as the public key.
        String key = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] encryptedDataApi = RSAUtil.encryptByPublicKey(JsonStr.getBytes(), key.replace("\"", ""));
        // The body is the Base64 text of the ciphertext, sent with `ApiConstant.mediaType`; the
        // DEFAULT flag wraps long output with line breaks.
        RequestBody body = RequestBody.create(ApiConstant.mediaType,
                Base64.encodeToString(encryptedDataApi, Base64.DEFAULT));
        // The shared API transformer and scheduler are applied before lifecycle binding, so the
        // decrypting map below runs on whatever thread that scheduler delivers to.
        NetApi.getNetService().getGroupInfo(body)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .compose(getV().bindLifecycle())
                .map(new Function<ApiResult, BaseModel<RoomEntity>>() {
                    @Override
                    public BaseModel<RoomEntity> apply(ApiResult apiResult) throws Exception {
                        // A null result or an empty `encrypt` field yields null, and RxJava 2's
                        // `map` turns a null return into an error, so that reply reaches the
                        // subscriber's failure path instead of `onSuccess`.
                        if (apiResult != null) {
                            if (Kits.Empty.check(apiResult.getEncrypt())) {
                                return null;
                            }
                            // The TypeToken keeps the generic `RoomEntity` type, so Gson builds a
                            // `RoomEntity` for the result instead of an untyped map.
                            String rsaJson = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                            Logger.e(rsaJson);
                            return new Gson().fromJson(rsaJson, new TypeToken<BaseModel<RoomEntity>>() {
                            }.getType());
                        }
                        return null;
                    }
                })
                .subscribe(new BaseSubscriber<>(new ApiSubscriberListener<BaseModel<RoomEntity>>() {


                    @Override
                    public void onSuccess(BaseModel<RoomEntity> model) {
                        getV().getGroupInfoSuccess(model);
                    }

                    @Override
                    public void onFail(NetError error) {
                        // The listener's inherited failure handling runs first, and only then does
                        // the view receive the error message.
                        super.onFail(error);
                        getV().onFailed(error.getMessage());
                    }
                }, getV().getAContext(), true)
                );
    }

    @Override
    public void deleteGroup(String roomId) {
        // The request is shaped like `getGroupInfoByRoomId`'s but goes to the `exitGroup`
        // endpoint.
        Map<String, String> map = new HashMap<>();
        map.put("roomJID", roomId);
        String JsonStr = new Gson().toJson(map);
        String key = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] encryptedDataApi = RSAUtil.encryptByPublicKey(JsonStr.getBytes(), key.replace("\"", ""));
        RequestBody body = RequestBody.create(ApiConstant.mediaType,
                Base64.encodeToString(encryptedDataApi, Base64.DEFAULT));
        NetApi.getNetService().exitGroup(body)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .compose(getV().bindLifecycle())
                .map(new Function<ApiResult, BaseModel>() {
                    @Override
                    public BaseModel apply(ApiResult apiResult) throws Exception {
                        if (apiResult != null) {
                            if (Kits.Empty.check(apiResult.getEncrypt())) {
                                return null;
                            }
                            String rsaJson = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                            Logger.e(rsaJson);
                            // The raw `BaseModel` class is used, so any result payload is left as
                            // Gson's untyped structures.
                            return new Gson().fromJson(rsaJson, BaseModel.class);
                        }
                        return null;

                    }
                })
                .subscribe(new BaseSubscriber<>(new ApiSubscriberListener<BaseModel>() {


                    @Override
                    public void onSuccess(BaseModel model) {
                        getV().deleteGroupSuccess(model);
                    }

                    @Override
                    public void onFail(NetError error) {
                        super.onFail(error);
                        getV().onFailed(error.getMessage());
                    }
                }, getV().getAContext(), true)
                );
    }

    @Override
    public void destroyGroup(Jaxmpp jaxmpp, RoomEntity entity) {
        // The action runs on the io scheduler and its result is reported on the main thread.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The IQ of type set goes from the owner JID to the room JID.
                // `ElementFactory.create` takes name, text value and namespace, so the owner
                // string becomes the text of `destroy` and the literal becomes the text of
                // `reason`.
                IQ destroyRequest = IQ.create();
                destroyRequest.setFrom(JID.jidInstance(entity.getOwner()));
                destroyRequest.setTo(JID.jidInstance(entity.getRoom()));
                destroyRequest.setType(StanzaType.set);
                Element query = ElementFactory.create("query", null,
                        "http://jabber.org/protocol/muc#owner");
                Element destroy = ElementFactory.create("destroy",
                        entity.getOwner(), null);
                Element reason = ElementFactory.create("reason",
                        "Macbeth doth come.", null);
                destroy.addChild(reason);
                query.addChild(destroy);
                destroyRequest.addChild(query);
                // The write does not wait for the server's reply, so completion means the request
                // was sent and the room left, not that the server confirmed the destroy.
                jaxmpp.getContext().getWriter().write(destroyRequest);
                final MucModule mucModule = jaxmpp.getModulesManager().getModule(
                        MucModule.class);
                Room room = mucModule.getRoom(BareJID
                        .bareJIDInstance(entity.getRoom()));
                mucModule.leave(room);
            }
        }).compose(getV().bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResourceCompletableObserver() {
                    // The view gets true when the action finishes and false when any exception is
                    // thrown inside it.
                    @Override
                    public void onComplete() {
                        getV().destroyGroupSuccess(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        getV().destroyGroupSuccess(false);
                    }
                });

    }

    @Override
    public void updateDBData(String mobile, String roomId) {
        // Nothing is passed to `subscribe`, so the view is told neither of completion nor of
        // failure.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Both lookups are keyed by mobile and roomId. The group row is deleted only if
                // found, and the member rows only when the list is non-empty.
                GroupEntity group = mGroupDao.getGroupById(mobile, roomId);
                if (group != null) {
                    mGroupDao.deleteGroup(group);
                }
                List<GroupMember> members = mGroupMemberDao.getGroupMemberList(mobile, roomId);
                if (!Kits.Empty.check(members)) {
                    mGroupMemberDao.deleteMembers(members);
                }
            }
        }).compose(getV().bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }
}
