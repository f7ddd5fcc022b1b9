/*
 * Manages group-chat membership in three places: the XMPP multi-user chat, the REST server and the
 * local Room tables. createGroup joins, and thereby creates, a room and posts its subject, then
 * yields the RoomEntity that addMember and addDBGroup take. addMember registers members with the
 * server and then invites the users. addDBGroup and addDBMember record the result locally.
 * deleteMember and deleteDBMember remove members the same two ways. Member lists mix Friend and
 * LoveDevice: the helpers pick friends by jid for XMPP and devices by deviceId for the server.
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
import com.draronex.app.antiloster.model.bean.ICompanion;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.model.data.db.dao.FriendDao;
import com.draronex.app.antiloster.model.data.db.dao.GroupDao;
import com.draronex.app.antiloster.model.data.db.dao.GroupMemberDao;
import com.draronex.app.antiloster.model.data.db.dao.LoveDeviceDao;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.GroupEntity;
import com.draronex.app.antiloster.model.data.entity.GroupMember;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;
import com.draronex.app.antiloster.model.data.entity.RoomEntity;
import com.draronex.app.antiloster.model.net.ApiSubscriberListener;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.presenter.contract.AddGroupContract;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.RSAUtil;
import com.draronex.app.antiloster.utils.Utils;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.RequestBody;
import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * Creates group rooms and adds or removes members: the room is made by joining it with its
 * secret; members are registered with the server and invited over XMPP; users are removed by
 * a kick and devices through the server.
 */
public class AddGroupPresenter extends BasePresenter<AddGroupContract.IAddGroupView> implements AddGroupContract.IAddGroupPresenter {

    /**
     * The XMPP service that hosts the group rooms.
     */
    public static final String ROOM_DOMAIN = "conference.im.vendor.example";

    private final FriendDao mFriendDao;
    private final LoveDeviceDao mLoveDeviceDao;
    private final GroupDao mGroupDao;
    private final GroupMemberDao mGroupMemberDao;

    public AddGroupPresenter(Context context) {
        // All four DAOs are fetched once from the same database object and reused by every call.
        AntiLostDatabase database = AntiLostDatabase.getInstance(context);
        mFriendDao = database.getFriendDao();
        mLoveDeviceDao = database.getLoveDao();
        mGroupDao = database.getGroupDao();
        mGroupMemberDao = database.getGroupMemberDao();
    }

    @Override
    public void getLocalFriendList(String owenMobile) {
        Observable.fromCallable(() -> {
            List<ICompanion> companions = new ArrayList<>();
            // Devices are added before friends, so the combined list always shows every love
            // device first. A DAO error reaches the view as onFailed with its message.
            companions.addAll(mLoveDeviceDao.getAllLoveList(owenMobile));
            companions.addAll(mFriendDao.getAllFriends(owenMobile));
            return companions;
        })
                .compose(getV().<List<ICompanion>>bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(companions -> getV().getLocalFriendSuccess(companions), throwable -> getV().onFailed(throwable.getMessage()));
    }

    /**
     * Joining a room that does not exist yet creates it, with this account as owner and the
     * secret as its password; the group is named after the chosen members.
     */
    @Override
    public void createGroup(LoginEntity loginEntity, Jaxmpp jaxmpp, List<ICompanion> members, String roomName, String secret) {
        // Runs on io because the join below is waited on by sleeping, which must not block the
        // main thread.
        Observable.fromCallable(() -> {
            // The subject is the creator's name from Utils.getName with no remark, then each
            // member's name from nameOf, each after the 、 separator. For example, creator Ann with
            // members Bob and a device named Tag gives Ann、Bob、Tag.
            StringBuilder subject = new StringBuilder(Utils.getName(null, loginEntity.getUserEntity().getNickname(), loginEntity.getUserEntity().getMobile()));
            for (ICompanion member : members) {
                subject.append("、").append(nameOf(member));
            }
            RoomEntity entity = new RoomEntity();
            // The owner is the creator's Tigase uid, the same value used as the room nickname in
            // the join below.
            entity.setOwner(loginEntity.getTiagseUid());
            // The full room jid is the name, "@" and ROOM_DOMAIN. This string is later the roomJid
            // key for the server calls and the local tables.
            entity.setRoom(roomName + "@" + ROOM_DOMAIN);
            entity.setSecret(secret);
            entity.setSubject(subject.toString());
            MucModule mucModule = jaxmpp.getModulesManager().getModule(MucModule.class);
            Room room = mucModule.join(roomName, ROOM_DOMAIN, loginEntity.getTiagseUid(), secret);
            // group/addMember, which follows, needs the room that the relay makes on this join
            for (int i = 0; i < 100 && room.getState() == Room.State.requested; i++) {
                // Blocks this io thread between checks.
                Thread.sleep(50);
            }
            // A groupchat message carrying a subject sets the room topic under XEP-0045, so this
            // is how members see the group name.
            Message message = Message.create();
            message.setType(StanzaType.groupchat);
            message.setTo(JID.jidInstance(entity.getRoom()));
            message.setSubject(entity.getSubject());
            room.sendMessage(message);
            // The entity is returned only after the subject send. Any exception before this point
            // reports createGroupSuccess(false, null).
            return entity;
        })
                .compose(getV().<RoomEntity>bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> getV().createGroupSuccess(true, entity), throwable -> {
                    Logger.e(throwable.getMessage());
                    getV().createGroupSuccess(false, null);
                });
    }

    /**
     * The server learns the new members first; the users among them are then invited to the room.
     */
    @Override
    public void addMember(String roomJid, Jaxmpp jaxmpp, List<ICompanion> members, RoomEntity entity) {
        Map<String, String> params = new HashMap<>();
        params.put("roomJID", roomJid);
        // Both lists are sent as List.toString text, not JSON arrays. For example, two friends
        // give "[a@h, b@h]", and no devices gives "[]".
        params.put("members", jidsOf(members).toString());
        params.put("devices", deviceIdsOf(members).toString());
        String data = new Gson().toJson(params);
        String key = AccountManager.INSTANCE.getLoginData().getEncrypt();
        byte[] encryptByte = RSAUtil.encryptByPublicKey(data.getBytes(), key.replace("\"", ""));
        RequestBody requestBody = RequestBody.create(
                ApiConstant.mediaType, Base64.encodeToString(encryptByte, Base64.DEFAULT));
        NetApi.getNetService().addGroupMember(requestBody)
                .compose(XApi.<ApiResult>getApiTransformer())
                .compose(XApi.<ApiResult>getScheduler())
                .compose(getV().<ApiResult>bindLifecycle())
                .observeOn(Schedulers.io())
                .map(new Function<ApiResult, BaseModel>() {
                    @Override
                    public BaseModel apply(ApiResult apiResult) throws Exception {
                        if (apiResult == null || Kits.Empty.check(apiResult.getEncrypt())) {
                            return null;
                        }
                        String dataJson = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                        BaseModel model = new Gson().fromJson(dataJson, BaseModel.class);
                        // Invites go out only when the server accepted the change with code 0.
                        // Devices are never invited, since jidsOf keeps friends only.
                        if (model != null && model.getCode() == 0) {
                            MucModule mucModule = jaxmpp.getModulesManager().getModule(MucModule.class);
                            // Looked up among the rooms this client has joined, so the room must
                            // have been joined on the current connection, as createGroup does.
                            Room room = mucModule.getRoom(BareJID.bareJIDInstance(roomJid));
                            for (String jid : jidsOf(members)) {
                                // The group subject is sent as the invitation's reason text.
                                mucModule.invite(room, JID.jidInstance(jid), entity.getSubject());
                            }
                        }
                        return model;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<>(new ApiSubscriberListener<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel model) {
                        getV().addMemberSuccess(model, entity);
                    }

                    @Override
                    public void onFail(NetError error) {
                        super.onFail(error);
                        getV().onFailed(error.getMessage());
                    }
                }, getV().getAContext(), true));
    }

    /**
     * Users are kicked from the room; devices are taken off it through the server.
     */
    @Override
    public void deleteMember(Jaxmpp jaxmpp, String tigaseUid, String roomJid, List<ICompanion> members) {
        // Kicks run first, and each is a friend's jid, since jidsOf skips devices. An exception
        // here ends the chain before any server call and reports false.
        Observable.fromCallable(() -> {
            MucModule mucModule = jaxmpp.getModulesManager().getModule(MucModule.class);
            Room room = mucModule.getRoom(BareJID.bareJIDInstance(roomJid));
            for (String jid : jidsOf(members)) {
                mucModule.kick(room, jid, tigaseUid);
            }
            return true;
        })
                .flatMap(ok -> {
                    List<String> deviceIds = deviceIdsOf(members);
                    // With no devices in the list there is no request, and the result is true once
                    // the kicks are done.
                    if (deviceIds.isEmpty()) {
                        return Observable.just(true);
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("roomJID", roomJid);
                    // Users were already kicked over XMPP, so only the device ids go to the
                    // server.
                    params.put("members", "[]");
                    params.put("devices", deviceIds.toString());
                    String data = new Gson().toJson(params);
                    String key = AccountManager.INSTANCE.getLoginData().getEncrypt();
                    byte[] encryptByte = RSAUtil.encryptByPublicKey(data.getBytes(), key.replace("\"", ""));
                    RequestBody requestBody = RequestBody.create(
                            ApiConstant.mediaType, Base64.encodeToString(encryptByte, Base64.DEFAULT));
                    // This call does not pass through XApi's transformers, so the envelope is
                    // checked and decrypted directly in the map.
                    return NetApi.getNetService().deleteGroupMember(requestBody)
                            .map(new Function<ApiResult, Boolean>() {
                                @Override
                                public Boolean apply(ApiResult apiResult) throws Exception {
                                    if (apiResult == null || Kits.Empty.check(apiResult.getEncrypt())) {
                                        return false;
                                    }
                                    String dataJson = RSAUtil.getRsaJson(apiResult.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY);
                                    BaseModel model = new Gson().fromJson(dataJson, BaseModel.class);
                                    // True only for a decoded reply with code 0; an empty envelope
                                    // yields false rather than an error.
                                    return model != null && model.getCode() == 0;
                                }
                            });
                })
                .compose(getV().<Boolean>bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> getV().deleteMemberSuccess(ok), throwable -> {
                    Logger.e(throwable.getMessage());
                    getV().deleteMemberSuccess(false);
                });
    }

    @Override
    public void addDBMember(String owenMobile, String roomJid, List<ICompanion> members) {
        // Runs on io without reporting back, so the view gets no result or error from this write.
        Completable.fromAction(() -> {
            for (ICompanion companion : members) {
                GroupMember member = toMember(owenMobile, roomJid, companion);
                // Skips members already stored for this account, room and jid, so calling again
                // with the same list adds nothing.
                if (mGroupMemberDao.getGroupMember(owenMobile, roomJid, member.getJid()) == null) {
                    mGroupMemberDao.addMember(member);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    @Override
    public void addDBGroup(String owenMobile, RoomEntity entity, List<ICompanion> members) {
        Completable.fromAction(() -> {
            // Returns early when the account already has this room, so an existing row keeps its
            // subject and avatars unchanged.
            if (mGroupDao.getGroupById(owenMobile, entity.getRoom()) != null) {
                return;
            }
            StringBuilder avatar = new StringBuilder();
            for (ICompanion companion : members) {
                // toMember is used here only to pick the avatar field that fits a friend or a
                // device.
                String url = toMember(owenMobile, entity.getRoom(), companion).getAvatar();
                // Each member adds its avatar plus ";", even when it has none. For example,
                // members with avatars a and none give "a;;". The creator's own avatar is not
                // included.
                avatar.append(url == null ? "" : url).append(";");
            }
            // groupUserNickname is not set here and stays null in the stored row.
            GroupEntity group = new GroupEntity();
            group.setOwenMobile(owenMobile);
            group.setOwner(entity.getOwner());
            group.setRoom(entity.getRoom());
            group.setSecret(entity.getSecret());
            group.setSubject(entity.getSubject());
            group.setAvatar(avatar.toString());
            mGroupDao.insertGroup(group);
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    @Override
    public void deleteDBMember(String owenMobile, String roomJid, List<ICompanion> members) {
        Completable.fromAction(() -> {
            for (ICompanion companion : members) {
                // The jid is built the same way as on insert, so the lookup finds the row
                // addDBMember stored.
                GroupMember member = mGroupMemberDao.getGroupMember(owenMobile, roomJid, toMember(owenMobile, roomJid, companion).getJid());
                if (member != null) {
                    mGroupMemberDao.deleteMember(member);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Every companion must be a LoveDevice or a Friend; anything else fails the Friend cast with
     * ClassCastException. Friends get an empty deviceId, while devices keep theirs.
     */
    private static GroupMember toMember(String owenMobile, String roomJid, ICompanion companion) {
        GroupMember member = new GroupMember();
        member.setOwenMobile(owenMobile);
        member.setGroupId(roomJid);
        member.setMemberType(companion.getFriendType());
        if (companion instanceof LoveDevice) {
            LoveDevice device = (LoveDevice) companion;
            member.setJid(device.getJid());
            member.setUid(device.getUid());
            member.setNickname(device.getNickName());
            member.setAvatar(device.getHeadIcon());
            member.setMobile(device.getPhone());
            member.setDeviceId(device.getDeviceId());
        } else {
            Friend friend = (Friend) companion;
            member.setJid(friend.getJid());
            member.setUid(friend.getFriendUid());
            member.setNickname(friend.getNickname());
            member.setAvatar(friend.getAvatar());
            member.setMobile(friend.getMobile());
            member.setDeviceId("");
        }
        // The stored remark is the same display name used in the group subject.
        member.setMark(nameOf(companion));
        return member;
    }

    private static String nameOf(ICompanion companion) {
        if (companion instanceof LoveDevice) {
            LoveDevice device = (LoveDevice) companion;
            // The arguments are passed as remark, nickname, then phone; friends below use
            // friendNick as their remark.
            return Utils.getName(device.getMark(), device.getNickName(), device.getPhone());
        }
        Friend friend = (Friend) companion;
        return Utils.getName(friend.getFriendNick(), friend.getNickname(), friend.getMobile());
    }

    private static List<String> jidsOf(List<ICompanion> members) {
        // Keeps the order of members and leaves devices out, so the result is empty when only
        // devices were chosen.
        List<String> jids = new ArrayList<>();
        for (ICompanion companion : members) {
            if (companion instanceof Friend) {
                jids.add(((Friend) companion).getJid());
            }
        }
        return jids;
    }

    private static List<String> deviceIdsOf(List<ICompanion> members) {
        // Keeps the order of members and leaves friends out; a device with no deviceId contributes
        // a null, which List.toString prints as null.
        List<String> deviceIds = new ArrayList<>();
        for (ICompanion companion : members) {
            if (companion instanceof LoveDevice) {
                deviceIds.add(((LoveDevice) companion).getDeviceId());
            }
        }
        return deviceIds;
    }
}
