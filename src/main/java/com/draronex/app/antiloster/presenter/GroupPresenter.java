/*
 * Fetches the user's room list over an encrypted HTTP call, drops near-empty rooms, saves the
 * rest, joins each one over XMPP, and passes the filtered list to the view. The request body is
 * JSON holding a members flag, RSA-encrypted with the login data's public key and Base64-encoded.
 * The reply is decrypted with the app's private key. After lifecycle binding, decryption,
 * filtering, saving and joining all run on the io scheduler, and the result is delivered on the
 * main thread. Stored last-message times from `MsgLastTimeDao` decide whether a joined room gets
 * its last-message date restored.
 */
package com.draronex.app.antiloster.presenter;

import android.content.Context;
import android.text.TextUtils;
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
import com.draronex.app.antiloster.model.data.db.dao.MsgLastTimeDao;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.MsgLastTime;
import com.draronex.app.antiloster.model.data.entity.RoomEntity;
import com.draronex.app.antiloster.model.data.entity.UserEntity;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.GroupContract;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;
import com.draronex.app.antiloster.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;

public class GroupPresenter extends BasePresenter<GroupContract.IGroupView> implements GroupContract.IGroupPresenter{

    /**
     * Holds per-room last-message times, read once per list in the joining step.
     */
    private MsgLastTimeDao mMsgLastTimeDao;

    public GroupPresenter(Context context) {
        mMsgLastTimeDao = AntiLostDatabase.getInstance(context).getMsgLastTimeDao();
    }

    @Override
    public void getGroupList(boolean members, Context context, Jaxmpp jaxmpp, LoginEntity loginEntity) {
        // The map's value type is Object, so the flag is serialized as a JSON boolean, e.g.
        // {"members":true}.
        Map<String, Object> map = new HashMap<>();
        map.put("members",members);
        String JsonStr = new Gson().toJson(map);
        String key = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] encryptedDataApi = RSAUtil.encryptByPublicKey(JsonStr.getBytes(), key.replace("\"",""));
        RequestBody body = RequestBody.create(ApiConstant.mediaType,
                Base64.encodeToString(encryptedDataApi, Base64.DEFAULT));
        NetApi.getNetService().getGroupList(body)
                .compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
                .compose(getV().bindLifecycle())
                .observeOn(Schedulers.io())
                .map(new Function<ApiResult, BaseModel<List<RoomEntity>>>() {
                    @Override
                    public BaseModel<List<RoomEntity>> apply(ApiResult apiResult) throws Exception {
                        // A null result or an empty `encrypt` field returns null, which RxJava 2's
                        // `map` turns into an error for the subscriber.
                        if (apiResult != null) {
                            if (Kits.Empty.check(apiResult.getEncrypt())) {
                                return null;
                            }
                            String rsaJson = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                            Logger.e(rsaJson);
                            return new Gson().fromJson(rsaJson, new TypeToken<BaseModel<List<RoomEntity>>>(){}.getType());
                        }
                        return null;
                    }
                })
                .map(new Function<BaseModel<List<RoomEntity>>, BaseModel<List<RoomEntity>>>() {
                    @Override
                    public BaseModel<List<RoomEntity>> apply(BaseModel<List<RoomEntity>> listBaseModel) throws Exception {
                        // A room is kept when its regular and MTK member counts sum to at least 2
                        // or it has a subject. For example, 1+0 members with an empty subject is
                        // dropped, 1+1 is kept, and 0+0 with subject "Trip" is kept.
                        List<RoomEntity> roomEntities = new ArrayList<>();
                        if (listBaseModel != null && listBaseModel.getResult() != null) {
                            for (RoomEntity entity : listBaseModel.getResult()) {
                                int size = entity.getMembers().size() + entity.getMtkMembers().size();
                                if (size < 2 && TextUtils.isEmpty(entity.getSubject())) {
                                    continue;
                                }
                                roomEntities.add(entity);
                            }
                        }
                        // A fresh model copies code, localCode, msg, secret and token from the
                        // reply, so only the result list differs from what the server sent.
                        BaseModel<List<RoomEntity>> baseModel = new BaseModel<>();
                        baseModel.setCode(listBaseModel.getCode());
                        baseModel.setLocalCode(listBaseModel.getLocalCode());
                        baseModel.setMsg(listBaseModel.getMsg());
                        baseModel.setSecret(listBaseModel.isSecret());
                        baseModel.setToken(listBaseModel.getToken());
                        baseModel.setResult(roomEntities);
                        return baseModel;
                    }
                })
                .map(new Function<BaseModel<List<RoomEntity>>, BaseModel<List<RoomEntity>>>() {
                    @Override
                    public BaseModel<List<RoomEntity>> apply(BaseModel<List<RoomEntity>> model) throws Exception {
                        // The filtered list is saved under the user's mobile before any room is
                        // joined.
                        Utils.saveGroupData(context, loginEntity.getUserEntity().getMobile(), model.getResult());
                        return model;
                    }
                })
                .map(new Function<BaseModel<List<RoomEntity>>, BaseModel<List<RoomEntity>>>() {
                    @Override
                    public BaseModel<List<RoomEntity>> apply(BaseModel<List<RoomEntity>> model) throws Exception {
                        // Only `JaxmppException` is caught, and the model is returned either way,
                        // so a failed login or join does not stop the list from reaching the view.
                        try {
                            UserEntity user = loginEntity.getUserEntity();
                            List<MsgLastTime> msgTimes = mMsgLastTimeDao.getAllLastTime(user.getMobile());
                            String tigaseUid = loginEntity.getTiagseUid();
                            // The client logs in if it is disconnected, and `MucModule` is fetched
                            // only after that.
                            if (!jaxmpp.isConnected()){
                                jaxmpp.login(false);
                            }
                            final MucModule mucModule = jaxmpp.getModulesManager().getModule(
                                    MucModule.class);
                            // Each room is looked up by its bare JID, giving null or the client's
                            // existing `Room` object.
                            for (RoomEntity entity : model.getResult()) {
                                Room room = mucModule.getRoom(BareJID
                                        .bareJIDInstance(entity.getRoom()));
                                // With stored last-message times, rooms that have a matching
                                // entry are joined, and their last-message date is restored so
                                // history fetches start from it.
                                if (msgTimes != null && msgTimes.size() != 0) {
                                    for (MsgLastTime lastTime : msgTimes) {
                                        if (entity.getRoom().equals(lastTime.getUniqueId())){
                                            // The stored time string is parsed as a long and used
                                            // as epoch milliseconds for the restored date.
                                            Long lastMessageTime = Long.valueOf(lastTime.getLastTime());
                                            if (room == null || room.getState() == Room.State.not_joined) {
                                                BareJID roomJID = BareJID.bareJIDInstance(entity.getRoom());
                                                String password = entity.getSecret();
                                                // `room` is reassigned to the joined room, so the
                                                // generic join check below works on this object
                                                // rather than on the earlier lookup result.
                                                room = mucModule.join(roomJID.getLocalpart(),
                                                        roomJID.getDomain(), tigaseUid, password);
                                                room.setLastMessageDate(new Date(lastMessageTime));
                                            }
                                        }
                                    }
                                }
                                // Every room still not joined (no stored entry, or no stored
                                // times at all) is joined, with no last-message date.
                                if (room == null || room.getState() == Room.State.not_joined) {
                                    // Rooms joined here get no last-message date.
                                    BareJID roomJID = BareJID.bareJIDInstance(entity.getRoom());
                                    String password = entity.getSecret();
                                    mucModule.join(roomJID.getLocalpart(),
                                            roomJID.getDomain(), tigaseUid, password);
                                }
                            }
                        } catch (JaxmppException e) {
                            e.printStackTrace();
                        }
                        return model;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<>(new ApiSubscriberListener<BaseModel<List<RoomEntity>>>() {
                               @Override
                               public void onSuccess(BaseModel<List<RoomEntity>> listBaseModel) {
                                   getV().getGroupListSuccess(listBaseModel);
                               }

                               @Override
                               public void onFail(NetError error) {
                                   // A failure runs only the inherited listener handling; this
                                   // presenter calls nothing on the view.
                                   super.onFail(error);
                               }
                           },getV().getAContext(), true
                        )

                );
    }
}
