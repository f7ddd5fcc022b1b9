/*
 * Bridges the Tigase connection and the app's RxBus around the local database. attach puts the six
 * handler fields on the connection's event bus and detach takes them off, with mJaxmpp recording
 * where they are. The RxBus subscription made in onCreate feeds in the messages the pages send.
 * Each handler reads the account from mLoginEntity and parses the stanza on the thread the event
 * arrives on. It then queues the database work through onDb, whose tasks share saveChat,
 * saveLastTime and unreadCount, and most of those tasks end by calling post.
 */
package com.draronex.app.antiloster.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.core.rxbus.RxBusSubscriber;
import com.draronex.app.antiloster.framework.ApiConstant;
import com.draronex.app.antiloster.model.bean.ApiResult;
import com.draronex.app.antiloster.model.bean.BaseModel;
import com.draronex.app.antiloster.model.bean.ChangeMark;
import com.draronex.app.antiloster.model.bean.IChat;
import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.model.data.entity.Chat;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.FriendChatEntity;
import com.draronex.app.antiloster.model.data.entity.GroupChatEntity;
import com.draronex.app.antiloster.model.data.entity.GroupEntity;
import com.draronex.app.antiloster.model.data.entity.GroupMember;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.LoveChatEntity;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;
import com.draronex.app.antiloster.model.data.entity.MsgLastTime;
import com.draronex.app.antiloster.model.data.entity.RoomEntity;
import com.draronex.app.antiloster.model.net.NetApi;
import com.draronex.app.antiloster.utils.RSAUtil;
import com.draronex.app.antiloster.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draronex.app.antiloster.xmpp.XMPPManager;

import org.tigase.messenger.phone.pro.service.XMPPService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.RequestBody;
import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JaxmppCore;
import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * Hears the IM traffic of the logged-in account, stores it and tells the screens; stores the
 * messages the screens send. Started by XMPPManager.onServiceConnected (again on every bind, so
 * onStartCommand only attaches once per connection).
 * <ul>
 * <li>friend / group / love messages sent by a screen ("friend_msg_send", "group_msg_send",
 * "love_msg_send"): the entity is stored, the conversation row upserted, and the page told
 * ("update_*_chat_page", "save_chat_data");</li>
 * <li>received friend and group messages: the same, with the unread count +1 ("unread_msg_count" then
 * carries the total); our own group messages coming back from the room are skipped, as the page stored
 * them when they were sent;</li>
 * <li>a room subject is the group's new name ("change_group_nickname"); friend requests and answers go to
 * "event_new_friend" as the Presence; a friend who removed us ("update_friend_page") and a room that
 * was destroyed or that we were kicked from ("update_group_page") are removed locally; an invitation
 * joins the room, stores the group (group/info) and posts "event_invite_member";</li>
 * <li>after every login the stored groups are joined (XMPPManager.joinLocalRoom).</li>
 * </ul>
 * Database work runs off the main thread in arrival order; bus events are posted on the main thread.
 */
public class MessageService extends Service {

    /** 会话列表中语音/图片消息的预览 */
    private static final String PREVIEW_VOICE = "[语音]";
    private static final String PREVIEW_IMAGE = "[图片]";

    private AntiLostDatabase mDatabase;
    /**
     * A single io worker; an RxJava Worker runs its scheduled tasks one at a time in the order
     * they were scheduled, which keeps the database writes in arrival order.
     */
    private Scheduler.Worker mDbWorker;
    private RxBusSubscriber<Events> mBusSubscriber;
    /**
     * The connection the handlers are on, or null when none. It is written by attach and detach
     * and read by the handlers, so it is volatile.
     */
    private volatile Jaxmpp mJaxmpp;
    /**
     * attach sets this before any handler is added, so the handlers read it without a null check.
     * Each handler reads it once at its start, and a task already queued keeps that account even
     * if attach swaps it later.
     */
    private volatile LoginEntity mLoginEntity;

    /**
     * The handlers are kept in fields so detach removes the very instances that attach added; a
     * new lambda would be a different object and would not be removed.
     */
    private final JaxmppCore.LoggedInHandler mLoggedInHandler = sessionObject -> joinRooms();
    /**
     * The chat argument is not used; the sender is taken from the message's from.
     */
    private final MessageModule.MessageReceivedHandler mMessageHandler = (sessionObject, chat, message) -> receiveFriendMessage(message);
    /**
     * nickname is the sender's room nick, which receiveGroupMessage uses only when messageType has
     * no from attribute.
     */
    private final MucModule.MucMessageReceivedHandler mMucMessageHandler = (sessionObject, message, room, nickname) -> receiveGroupMessage(message, nickname);
    private final MucModule.InvitationReceivedHandler mInvitationHandler = (sessionObject, roomJid, password) -> receiveInvitation(roomJid, password);
    private final MucModule.RoomClosedHandler mRoomClosedHandler = (sessionObject, roomJid) -> removeGroup(roomJid.toString());
    private final PresenceModule.SubscriptionHandler mSubscriptionHandler = (sessionObject, presence) -> receiveSubscription(presence);

    @Override
    public void onCreate() {
        super.onCreate();
        mDatabase = AntiLostDatabase.getInstance(getApplicationContext());
        // The worker lives as long as the service; disposing it in onDestroy drops the tasks not
        // yet run.
        mDbWorker = Schedulers.io().createWorker();
        // One subscription per service instance, disposed in onDestroy.
        mBusSubscriber = RxBus.getDefault().toObservable(Events.class).subscribeWith(new RxBusSubscriber<Events>() {
            @Override
            protected void onEvent(Events events) {
                // A switch on a null String throws NullPointerException, so untagged events are
                // dropped first.
                if (events.getTag() == null) {
                    return;
                }
                switch (events.getTag()) {
                    case "friend_msg_send":
                        // Senders of this tag must post a FriendChatEntity as the content; the
                        // other two tags likewise need their matching entity type.
                        saveSentFriendMessage((FriendChatEntity) events.getContent());
                        break;
                    case "group_msg_send":
                        saveSentGroupMessage((GroupChatEntity) events.getContent());
                        break;
                    case "love_msg_send":
                        saveSentLoveMessage((LoveChatEntity) events.getContent());
                        break;
                    case "login_success":
                        // XMPPManager.loginTigaseServer makes the account and connects it right after
                        attach(false);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // true because a start may come from a stored login with nothing connected yet.
        // START_STICKY asks Android to recreate the service after it is killed and to call
        // onStartCommand again, which attaches again; the intent is not read, so a null intent on
        // that restart is harmless.
        attach(true);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The handlers come off the connection before the worker is disposed, so XMPP events stop
        // feeding the worker first.
        detach();
        mBusSubscriber.dispose();
        mDbWorker.dispose();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * Puts the handlers on the connection of the logged-in account (once per connection) and, when
     * login is true, logs it in if it is not connected (the app was started with a stored login).
     */
    private void attach(boolean login) {
        LoginEntity loginEntity = AccountManager.INSTANCE.getLoginData();
        XMPPService xmppService = XMPPManager.getInstance(this).getXMPPService();
        // Without a stored login, user, Tigase uid or XMPPService there is nothing to attach to,
        // and the current handlers stay where they are.
        if (loginEntity == null || loginEntity.getUserEntity() == null || TextUtils.isEmpty(loginEntity.getTiagseUid())
                || xmppService == null) {
            return;
        }
        // Stored before the handlers are added, so the first event they receive already sees this
        // account.
        mLoginEntity = loginEntity;
        Jaxmpp jaxmpp = xmppService.getJaxmpp(loginEntity.getTiagseUid());
        // This is a reference comparison. A different Jaxmpp object moves the handlers, and the
        // same one keeps them, so repeated starts add nothing.
        if (jaxmpp != mJaxmpp) {
            // Removes the handlers from the old connection so that account's traffic no longer
            // reaches this service.
            detach();
            EventBus eventBus = jaxmpp.getContext().getEventBus();
            eventBus.addHandler(JaxmppCore.LoggedInHandler.LoggedInEvent.class, mLoggedInHandler);
            eventBus.addHandler(MessageModule.MessageReceivedHandler.MessageReceivedEvent.class, mMessageHandler);
            eventBus.addHandler(MucModule.MucMessageReceivedHandler.MucMessageReceivedEvent.class, mMucMessageHandler);
            eventBus.addHandler(MucModule.InvitationReceivedHandler.InvitationReceivedEvent.class, mInvitationHandler);
            eventBus.addHandler(MucModule.RoomClosedHandler.RoomClosedEvent.class, mRoomClosedHandler);
            eventBus.addHandler(PresenceModule.SubscriptionHandler.SubscriptionEvent.class, mSubscriptionHandler);
            // Set only after all six handlers are added; detach uses it to find where to remove
            // them.
            mJaxmpp = jaxmpp;
        }
        // Login happens only on a start and only when the connection is down. A failure is logged
        // while the handlers stay on, and the next start tries again.
        if (login && !jaxmpp.isConnected()) {
            try {
                jaxmpp.login(false);
            } catch (JaxmppException e) {
                Logger.e("XMPP login failed . error : " + e.getMessage());
            }
        }
    }

    private void detach() {
        if (mJaxmpp == null) {
            return;
        }
        EventBus eventBus = mJaxmpp.getContext().getEventBus();
        eventBus.remove(JaxmppCore.LoggedInHandler.LoggedInEvent.class, mLoggedInHandler);
        eventBus.remove(MessageModule.MessageReceivedHandler.MessageReceivedEvent.class, mMessageHandler);
        eventBus.remove(MucModule.MucMessageReceivedHandler.MucMessageReceivedEvent.class, mMucMessageHandler);
        eventBus.remove(MucModule.InvitationReceivedHandler.InvitationReceivedEvent.class, mInvitationHandler);
        eventBus.remove(MucModule.RoomClosedHandler.RoomClosedEvent.class, mRoomClosedHandler);
        eventBus.remove(PresenceModule.SubscriptionHandler.SubscriptionEvent.class, mSubscriptionHandler);
        // Cleared so the next attach sees a change and adds the handlers again, even when the
        // connection object is the same.
        mJaxmpp = null;
    }

    /**
     * Joins the stored groups after login. joinLocalRoom only joins rooms that have a MsgLastTime
     * row once any room has one, so every stored group first gets a row.
     */
    private void joinRooms() {
        // Read once; the queued task uses this account even if attach swaps mLoginEntity before
        // the task runs.
        final LoginEntity loginEntity = mLoginEntity;
        final String mobile = loginEntity.getUserEntity().getMobile();
        // The loop and the join run in one worker task, so the rows exist before joinLocalRoom
        // reads them.
        onDb(() -> {
            for (GroupEntity group : mDatabase.getGroupDao().getAllGroup(mobile)) {
                if (mDatabase.getMsgLastTimeDao().getLastTimeByUniqueId(mobile, group.getRoom()) == null) {
                    // Example: groups A and B are stored and only A has a row; B gets a row
                    // holding the current millis, so joinLocalRoom joins both.
                    saveLastTime(mobile, group.getRoom(), String.valueOf(System.currentTimeMillis()));
                }
            }
            XMPPManager.getInstance(this).joinLocalRoom(loginEntity);
        });
    }

    /**
     * 收到好友消息
     */
    private void receiveFriendMessage(Message message) {
        final String mobile = mLoginEntity.getUserEntity().getMobile();
        final FriendChatEntity entity = new FriendChatEntity();
        try {
            // A message with no text is dropped before anything is stored, so it adds no row and
            // no unread count.
            if (TextUtils.isEmpty(message.getBody())) {
                return;
            }
            entity.setOwenMobile(mobile);
            // An XMLException while reading the stanza logs the message and drops it.
            fillReceived(entity, message);
        } catch (XMLException e) {
            Logger.e(e.getMessage());
            return;
        }
        onDb(() -> {
            Friend friend = mDatabase.getFriendDao().getFriendByJid(mobile, entity.getJid());
            // The name is friendNick, then nickname, then mobile, whichever is first non-empty; an
            // unknown sender shows its bare jid. Example: friendNick "" and nickname "x" give "x".
            entity.setMark(friend == null ? entity.getJid() : name(friend.getFriendNick(), friend.getNickname(), friend.getMobile()));
            // An empty string, not null, for an unknown sender, so saveChat overwrites the
            // conversation's avatar instead of keeping the stored one.
            entity.setAvatar(friend == null ? "" : friend.getAvatar());
            mDatabase.getFriendChatDao().insert(entity);
            // the page marks a voice heard by the row's id; insert returns none, the new row has the highest
            for (FriendChatEntity stored : mDatabase.getFriendChatDao().getAllFriendChatByJid(mobile, entity.getJid())) {
                // Example: stored ids 3, 7 and 12 leave the entity with id 12.
                entity.setId(Math.max(entity.getId(), stored.getId()));
            }
            // received is true, so the conversation's unread count rises by one; voice and picture
            // bodies preview as their labels.
            Chat chat = saveChat(mobile, entity.getJid(), IChat.CHAT_TYPE_FRIEND, entity.getMark(), entity.getAvatar(), entity.getTime(),
                    preview(entity.getMsgType(), entity.getMessage()), true);
            post("update_friend_chat_page", entity);
            post("save_chat_data", chat);
            post("unread_msg_count", unreadCount(mobile));
        });
    }

    private static void fillReceived(FriendChatEntity entity, Message message) throws XMLException {
        // messageType is an optional child. When it is missing, time falls back to the current
        // millis, type to the body's ending and the voice length to "0".
        Element messageType = message.getFirstChild("messageType");
        // Only the bare jid is kept, so messages from any resource of one friend land in one
        // conversation.
        entity.setJid(message.getFrom().getBareJid().toString());
        entity.setMessage(message.getBody());
        entity.setTime(time(messageType));
        entity.setMsgType(msgType(messageType, message.getBody()));
        entity.setVoiceLength(sec(messageType));
        entity.setMsgId("");
        entity.setReceiver(true);
        entity.setReadMeg(false);
        entity.setReadVoice(false);
    }

    /**
     * A group message: a body is a message, a subject alone is the group's new name.
     */
    private void receiveGroupMessage(Message message, String nickname) {
        final LoginEntity loginEntity = mLoginEntity;
        final String mobile = loginEntity.getUserEntity().getMobile();
        final String roomJid;
        final String body;
        final String subject;
        try {
            roomJid = message.getFrom().getBareJid().toString();
            body = message.getBody();
            subject = message.getSubject();
        } catch (XMLException e) {
            Logger.e(e.getMessage());
            return;
        }
        // A subject with no body renames the group and conversation and stops there. A body with a
        // subject is handled as a message, and a stanza with neither falls through and is dropped
        // by the empty-body check below.
        if (body == null && subject != null) {
            onDb(() -> {
                GroupEntity group = mDatabase.getGroupDao().getGroupById(mobile, roomJid);
                if (group != null) {
                    group.setSubject(subject);
                    mDatabase.getGroupDao().updateGroup(group);
                }
                // The conversation name follows the subject even when no group row exists.
                Chat chat = mDatabase.getChatDao().getChat(mobile, roomJid);
                if (chat != null) {
                    chat.setMark(subject);
                    mDatabase.getChatDao().update(chat);
                }
                // Posted even when neither a group nor a conversation row was found.
                post("change_group_nickname", new ChangeMark(roomJid, subject));
            });
            return;
        }
        Element messageType = message.getFirstChild("messageType");
        // The sender is messageType's from attribute when present, else the room nickname.
        // receiveInvitation joins with the Tigase uid as nickname, so both forms compare to that
        // uid.
        final String sendJid = messageType != null && messageType.getAttribute("from") != null ? messageType.getAttribute("from") : nickname;
        // Example: with Tigase uid u1, a message whose sender resolves to u1 is skipped, as is any
        // message with an empty body.
        if (TextUtils.isEmpty(body) || loginEntity.getTiagseUid().equals(sendJid)) {
            // 自己发的群消息在发送时已保存
            return;
        }
        // The name carried in the message; name() puts it ahead of the stored member names.
        final String mark = messageType == null ? null : messageType.getAttribute("mark");
        final GroupChatEntity entity = new GroupChatEntity();
        entity.setOwenMobile(mobile);
        entity.setRoomJid(roomJid);
        entity.setSendJid(sendJid);
        entity.setMessage(body);
        entity.setTime(time(messageType));
        entity.setMsgType(msgType(messageType, body));
        entity.setVoiceLength(sec(messageType));
        entity.setMsgId("");
        entity.setReceiver(true);
        entity.setReadMeg(false);
        entity.setReadVoice(false);
        onDb(() -> {
            GroupEntity group = mDatabase.getGroupDao().getGroupById(mobile, roomJid);
            GroupMember member = mDatabase.getGroupMemberDao().getGroupMember(mobile, roomJid, sendJid);
            // The room name is the stored subject if non-empty, else the room jid.
            entity.setRoomMark(group == null ? roomJid : name(group.getSubject(), roomJid));
            // A null avatar becomes "" so saveChat overwrites the stored one.
            entity.setRoomAvatar(group == null || group.getAvatar() == null ? "" : group.getAvatar());
            // Example: with mark "", member mark "" and member nickname "n", the name is "n". With
            // no member row the name is the mark, or else sendJid.
            entity.setMemberMark(member == null ? name(mark, sendJid) : name(mark, member.getMark(), member.getNickname(), sendJid));
            entity.setMemberAvatar(member == null ? "" : member.getAvatar());
            mDatabase.getGroupChatDao().insert(entity);
            for (GroupChatEntity stored : mDatabase.getGroupChatDao().getAllGroupChatByRoomId(mobile, roomJid)) {
                entity.setId(Math.max(entity.getId(), stored.getId()));
            }
            Chat chat = saveChat(mobile, roomJid, IChat.CHAT_TYPE_GROUP, entity.getRoomMark(), entity.getRoomAvatar(), entity.getTime(),
                    preview(entity.getMsgType(), body), true);
            // Moves the room's last time to this message's time in the same task as the insert.
            saveLastTime(mobile, roomJid, entity.getTime());
            post("update_group_chat_page", entity);
            post("save_chat_data", chat);
            post("unread_msg_count", unreadCount(mobile));
        });
    }

    /**
     * An invitation: joins the room with the invitation's password; the group list reloads from the server.
     */
    private void receiveInvitation(BareJID roomJid, String password) {
        final LoginEntity loginEntity = mLoginEntity;
        final String mobile = loginEntity.getUserEntity().getMobile();
        final String room = roomJid.toString();
        // Uses the connection the handlers are attached to, which is the one the invitation
        // arrived on.
        MucModule mucModule = mJaxmpp.getModulesManager().getModule(MucModule.class);
        Room joined = mucModule.getRoom(roomJid);
        // A join is sent only when the room is unknown or not joined, so a repeated invitation
        // sends no second join.
        if (joined == null || joined.getState() == Room.State.not_joined) {
            try {
                // The room nickname is the account's Tigase uid, the value receiveGroupMessage
                // compares senders against.
                mucModule.join(roomJid.getLocalpart(), roomJid.getDomain(), loginEntity.getTiagseUid(), password);
            } catch (JaxmppException e) {
                // A failed join is only logged; the group is still stored and the event still
                // posted below.
                Logger.e(e.getMessage());
            }
        }
        onDb(() -> {
            // Adds the MsgLastTime row if it is missing, as joinRooms does, so joinLocalRoom
            // includes this room after the next login.
            if (mDatabase.getMsgLastTimeDao().getLastTimeByUniqueId(mobile, room) == null) {
                saveLastTime(mobile, room, String.valueOf(System.currentTimeMillis()));
            }
            // the group page needs the stored group (its secret) also before the group list is opened
            if (mDatabase.getGroupDao().getGroupById(mobile, room) == null) {
                // saveGroup makes a blocking network call on the worker, and every later database
                // task waits for it. Any failure there is logged and the event is still posted.
                try {
                    saveGroup(loginEntity, room);
                } catch (Exception e) {
                    Logger.e("MessageService : " + e);
                }
            }
            // Posted whether or not the group could be stored.
            post("event_invite_member", room);
        });
    }

    /** Stores the group (group/info of the server). Runs on the db worker. */
    private void saveGroup(LoginEntity loginEntity, String room) throws Exception {
        // The request body is the JSON object {"roomJID": room}, encrypted with the string from
        // getEncrypt() after its quote characters are removed, then Base64-encoded.
        Map<String, String> params = new HashMap<>();
        params.put("roomJID", room);
        byte[] data = RSAUtil.encryptByPublicKey(new Gson().toJson(params).getBytes(), loginEntity.getEncrypt().replace("\"", ""));
        // blockingFirst waits on this thread for the first reply and rethrows a network error,
        // which the caller catches.
        ApiResult reply = NetApi.getNetService().getGroupInfo(RequestBody.create(ApiConstant.mediaType,
                Base64.encodeToString(data, Base64.DEFAULT))).blockingFirst();
        // The TypeToken keeps the generic type, so Gson builds a RoomEntity result and not a map.
        BaseModel<RoomEntity> model = new Gson().fromJson(RSAUtil.getRsaJson(reply.getEncrypt(), ApiConstant.RSA_PRIVATE_KEY),
                new TypeToken<BaseModel<RoomEntity>>() { }.getType());
        // A reply with no result stores nothing.
        if (model.getResult() != null) {
            Utils.saveGroupData(this, loginEntity.getUserEntity().getMobile(), Collections.singletonList(model.getResult()));
        }
    }

    /**
     * 群被解散或被移出群
     */
    private void removeGroup(final String roomJid) {
        final String mobile = mLoginEntity.getUserEntity().getMobile();
        onDb(() -> {
            // Each delete is skipped when nothing is stored, so a room closed twice, or never
            // stored, only posts the events.
            GroupEntity group = mDatabase.getGroupDao().getGroupById(mobile, roomJid);
            if (group != null) {
                mDatabase.getGroupDao().deleteGroup(group);
            }
            List<GroupMember> members = mDatabase.getGroupMemberDao().getGroupMemberList(mobile, roomJid);
            if (members != null && !members.isEmpty()) {
                mDatabase.getGroupMemberDao().deleteMembers(members);
            }
            Chat chat = mDatabase.getChatDao().getChat(mobile, roomJid);
            if (chat != null) {
                mDatabase.getChatDao().delete(chat);
            }
            post("update_group_page", roomJid);
            // The deleted conversation's unread count drops out of the total.
            post("unread_msg_count", unreadCount(mobile));
        });
    }

    /**
     * A friend request (subscribe), an accepted request (subscribed), or a removal or refusal
     * (unsubscribed)
     */
    private void receiveSubscription(Presence presence) {
        final String mobile = mLoginEntity.getUserEntity().getMobile();
        final String from;
        final StanzaType type;
        try {
            from = presence.getFrom().getBareJid().toString();
            type = presence.getType();
        } catch (XMLException e) {
            Logger.e(e.getMessage());
            return;
        }
        // subscribe and subscribed go to the page as the raw Presence, without touching the
        // database.
        if (type == StanzaType.subscribe || type == StanzaType.subscribed) {
            post("event_new_friend", presence);
        } else if (type == StanzaType.unsubscribed) {
            onDb(() -> {
                Friend friend = mDatabase.getFriendDao().getFriendByJid(mobile, from);
                if (friend != null) {
                    mDatabase.getFriendDao().deleteFriend(friend);
                }
                Chat chat = mDatabase.getChatDao().getChat(mobile, from);
                if (chat != null) {
                    mDatabase.getChatDao().delete(chat);
                }
                post("update_friend_page", from);
                post("unread_msg_count", unreadCount(mobile));
            });
        }
    }

    private void saveSentFriendMessage(final FriendChatEntity entity) {
        onDb(() -> {
            // The account comes from the entity, not from mLoginEntity, so the row is stored under
            // the mobile the page set.
            String mobile = entity.getOwenMobile();
            mDatabase.getFriendChatDao().insert(entity);
            // the entity's mark and avatar are our own; the conversation shows the friend's
            Friend friend = mDatabase.getFriendDao().getFriendByJid(mobile, entity.getJid());
            // received is false, so sending leaves the unread count as it is. With no friend row,
            // the null mark and avatar keep the stored ones, or on a new row fall back to the jid
            // and "".
            Chat chat = saveChat(mobile, entity.getJid(), IChat.CHAT_TYPE_FRIEND,
                    friend == null ? null : name(friend.getFriendNick(), friend.getNickname(), friend.getMobile()),
                    friend == null ? null : friend.getAvatar(), entity.getTime(), preview(entity.getMsgType(), entity.getMessage()), false);
            post("update_friend_chat_page", entity);
            post("save_chat_data", chat);
        });
    }

    private void saveSentGroupMessage(final GroupChatEntity entity) {
        onDb(() -> {
            String mobile = entity.getOwenMobile();
            mDatabase.getGroupChatDao().insert(entity);
            GroupEntity group = mDatabase.getGroupDao().getGroupById(mobile, entity.getRoomJid());
            // The name is the mark the page set, then the stored subject, then the room jid.
            String mark = name(entity.getRoomMark(), group == null ? null : group.getSubject(), entity.getRoomJid());
            // A non-empty stored avatar wins over the page's; null becomes "", so this call always
            // sets the conversation's avatar.
            String avatar = group != null && !TextUtils.isEmpty(group.getAvatar()) ? group.getAvatar() : entity.getRoomAvatar();
            Chat chat = saveChat(mobile, entity.getRoomJid(), IChat.CHAT_TYPE_GROUP, mark, avatar == null ? "" : avatar, entity.getTime(),
                    preview(entity.getMsgType(), entity.getMessage()), false);
            // Sent group messages move the last time too, as received ones do.
            saveLastTime(mobile, entity.getRoomJid(), entity.getTime());
            post("update_group_chat_page", entity);
            post("save_chat_data", chat);
        });
    }

    private void saveSentLoveMessage(final LoveChatEntity entity) {
        onDb(() -> {
            String mobile = entity.getOwenMobile();
            mDatabase.getLoveChatDao().addLoveChat(entity);
            LoveDevice device = mDatabase.getLoveDao().getLoveDevice(mobile, entity.getDeviceId());
            // The entity's time is kept only if it is all digits; otherwise the current millis is
            // used. Example: "" or "12:30" gives now.
            String time = !TextUtils.isEmpty(entity.getTime()) && TextUtils.isDigitsOnly(entity.getTime())
                    ? entity.getTime() : String.valueOf(System.currentTimeMillis());
            Chat chat = saveChat(mobile, entity.getDeviceId(), IChat.CHAT_TYPE_LOVE,
                    device == null ? null : name(device.getMark(), device.getNickName(), device.getPhone()),
                    device == null ? null : device.getHeadIcon(), time, PREVIEW_VOICE, false);
            post("update_love_chat_page", entity);
            post("save_chat_data", chat);
        });
    }

    /**
     * Upserts the conversation row; a null mark or avatar keeps the stored one. Runs on the db worker.
     */
    private Chat saveChat(String mobile, String uniqueId, int type, String mark, String avatar, String time,
                          String content, boolean received) {
        Chat chat = mDatabase.getChatDao().getChat(mobile, uniqueId);
        // Owner, id and type are set only on a new row; this method never changes the type of an
        // existing row.
        boolean isNew = chat == null;
        if (isNew) {
            chat = new Chat();
            chat.setOwenMobile(mobile);
            chat.setUniqueId(uniqueId);
            chat.setType(type);
        }
        // Example: mark null with "A" stored keeps "A"; mark null on a new row stores uniqueId;
        // mark "B" stores "B".
        if (mark != null || chat.getMark() == null) {
            chat.setMark(mark == null ? uniqueId : mark);
        }
        // Same rule as the mark: null keeps the stored avatar, and on a new row it becomes "".
        if (avatar != null || chat.getAvatar() == null) {
            chat.setAvatar(avatar == null ? "" : avatar);
        }
        // Time and preview are overwritten on every call, sent or received.
        chat.setTime(time);
        chat.setContent(content);
        if (received) {
            // The unread count grows by one per received message; sent messages leave it as it is.
            chat.setCount(chat.getCount() + 1);
        }
        if (isNew) {
            mDatabase.getChatDao().insert(chat);
            // The new row is read back so the caller posts the row as stored and not the unsaved
            // object.
            return mDatabase.getChatDao().getChat(mobile, uniqueId);
        }
        mDatabase.getChatDao().update(chat);
        return chat;
    }

    /** Updates the group's last message time. Runs on the db worker. */
    private void saveLastTime(String mobile, String roomJid, String time) {
        // One row per account and room. A later call overwrites the time even when the new value
        // is earlier.
        MsgLastTime lastTime = mDatabase.getMsgLastTimeDao().getLastTimeByUniqueId(mobile, roomJid);
        if (lastTime == null) {
            lastTime = new MsgLastTime();
            lastTime.setOwenMobile(mobile);
            lastTime.setUniqueId(roomJid);
            lastTime.setLastTime(time);
            mDatabase.getMsgLastTimeDao().insert(lastTime);
        } else {
            lastTime.setLastTime(time);
            mDatabase.getMsgLastTimeDao().update(lastTime);
        }
    }

    /**
     * Summed from the database on each call, so deletions lower the total too. Example:
     * conversation counts 2, 0 and 5 give 7.
     */
    private int unreadCount(String mobile) {
        int count = 0;
        for (Chat chat : mDatabase.getChatDao().getAllChat(mobile)) {
            count += chat.getCount();
        }
        return count;
    }

    /** Runs database work off the main thread, one task after the other in arrival order. */
    private void onDb(Runnable task) {
        // A RuntimeException is caught and logged instead of reaching RxJava's global error
        // handler, and the worker still runs the next task.
        mDbWorker.schedule(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Logger.e("MessageService : " + e);
            }
        });
    }

    private static void post(String tag, Object content) {
        // Called from the worker; the RxBus post itself runs on the main thread, so subscribers
        // receive events there.
        AndroidSchedulers.mainThread().scheduleDirect(() -> RxBus.getDefault().post(new Events<>(tag, content)));
    }

    /** Text, voice or picture: from the messageType text, else (like the sender) from the body's ending */
    private static int msgType(Element messageType, String body) {
        String type = messageType == null ? null : messageType.getValue();
        // Example: with no messageType value, a body ending in "amr" is voice. The body's ending
        // counts only when messageType has no value, so type "text" with a body ending in "jpg"
        // stays text. The body must be non-null here when the value is missing.
        if ("audio".equals(type) || (type == null && body.endsWith("amr"))) {
            return IChat.MSG_TYPE_VOICE;
        }
        // messageType "image" gives a picture whatever the body says.
        if ("image".equals(type) || (type == null && body.endsWith("jpg"))) {
            return IChat.MSG_TYPE_IMG;
        }
        return IChat.MSG_TYPE_TEXT;
    }

    private static String time(Element messageType) {
        String time = messageType == null ? null : messageType.getAttribute("timeStamp");
        // timeStamp is used only when it is all digits; otherwise the arrival time in millis on
        // this device is used.
        return !TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time) ? time : String.valueOf(System.currentTimeMillis());
    }

    private static String sec(Element messageType) {
        String sec = messageType == null ? null : messageType.getAttribute("sec");
        // A missing sec gives "0"; a present value is kept as it is, digits or not.
        return sec == null ? "0" : sec;
    }

    private static String preview(int msgType, String message) {
        // Text messages preview as their own body.
        return msgType == IChat.MSG_TYPE_VOICE ? PREVIEW_VOICE : msgType == IChat.MSG_TYPE_IMG ? PREVIEW_IMAGE : message;
    }

    /** the first non-empty name */
    private static String name(String... names) {
        // TextUtils.isEmpty treats null as empty. Example: name("", null, "x") returns "x", and
        // all-empty input returns "".
        for (String name : names) {
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return "";
    }
}
