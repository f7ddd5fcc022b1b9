/*
 * Robolectric tests of the app's group chat. threeUsers must run first: it registers the app's
 * user and two friends, logs the app in, and sets the me, b and c fields that every helper reads.
 * Each Member drives its own jaxmpp client and records the room messages, invitations and room
 * closings that client receives. Rooms are made by a member joining a fresh room JID and then
 * posting group/addMember. The tests then drive the app's screens and check three places: the
 * server's room records, what the members' clients received, and the app's database, which is read
 * on a separate single-thread executor.
 */
package com.draronex.app.antiloster;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.model.data.entity.GroupChatEntity;
import com.draronex.app.antiloster.ui.fragment.chat.GroupChatDetailFragment;
import com.draronex.app.antiloster.xmpp.XMPPManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import standin.Rooms;
import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group jobs between three users: the app's user and two members who act through the stand-in
 * server (HTTP and an IM client of their own).
 */
public class GroupTest extends AppTest {

    /**
     * The leading '@' lets a UUID plus this constant form a room JID. join() drops the '@' with
     * substring(1) to get the service domain, and takes the room name from the part before the
     * '@'.
     */
    private static final String DOMAIN = "@conference.im.vendor.example";
    /**
     * One worker thread that every db() call submits to, so database reads never run on the test
     * thread. It is static, so all tests share it.
     */
    private static final ExecutorService DB = Executors.newSingleThreadExecutor();
    /**
     * The password room() joins with. The tests expect it back in invitations (addMembers) and use
     * it for members' own joins.
     */
    private static final String SECRET = "SECRET00-0000-0000-0000-000000000000";

    /** A member who acts through the stand-in and keeps what its IM client hears. */
    static final class Member {
        final Peer peer;
        final MucModule muc;
        /**
         * These are concurrent collections because the bus handlers registered in the constructor
         * add to them while test code iterates over them.
         */
        final List<Message> heard = new CopyOnWriteArrayList<>();
        /**
         * Maps a room JID to the password its invitation carried. A second invitation to the same
         * room replaces the first.
         */
        final Map<String, String> invites = new ConcurrentHashMap<>();
        /**
         * JIDs of rooms this client was told are closed. The tests expect an entry after a kick
         * (removeMember) and after a dissolve (leaveAndDissolve).
         */
        final List<String> closed = new CopyOnWriteArrayList<>();

        Member(Peer peer) throws Exception {
            this.peer = peer;
            // The client connects before the module is fetched and the handlers are registered on
            // its context's event bus.
            peer.connect();
            muc = peer.jaxmpp.getModulesManager().getModule(MucModule.class);
            EventBus bus = peer.jaxmpp.getContext().getEventBus();
            // Each lambda's parameters follow its handler interface. Only the message, the room
            // with its password, or the room is kept.
            bus.addHandler(MucModule.MucMessageReceivedHandler.MucMessageReceivedEvent.class, (s, m, r, n) -> heard.add(m));
            bus.addHandler(MucModule.InvitationReceivedHandler.InvitationReceivedEvent.class, (s, room, pw) -> invites.put(room.toString(), pw));
            bus.addHandler(MucModule.RoomClosedHandler.RoomClosedEvent.class, (s, room) -> closed.add(room.toString()));
        }

        String jid() {
            return peer.jid();
        }

        Room join(String room, String password) throws Exception {
            // For "abc@conference…" the room name is "abc" and the domain is the text after '@'.
            // The member's own JID is used as its nickname. A room string without '@' gives
            // indexOf -1, and substring then throws.
            Room joined = muc.join(room.substring(0, room.indexOf('@')), DOMAIN.substring(1), jid(), password);
            // The call returns only once the room object reports the joined state, so later sends
            // have a joined room.
            Ui.waitFor(jid() + " in " + room, () -> joined.getState() == Room.State.joined);
            return joined;
        }

        /** A groupchat message as the app writes one: kind text, audio or image. */
        void say(String room, String kind, String body, int sec) throws Exception {
            // The kind becomes the element's text. The attributes carry the sender's JID, the send
            // time in milliseconds, the voice length in seconds (0 for text and image) and the
            // sender's mobile as mark.
            Element type = ElementFactory.create("messageType", kind, null);
            Map<String, String> attributes = new HashMap<>();
            attributes.put("from", jid());
            attributes.put("timeStamp", String.valueOf(System.currentTimeMillis()));
            attributes.put("sec", String.valueOf(sec));
            attributes.put("mark", peer.mobile);
            type.setAttributes(attributes);
            Message message = Message.create();
            message.addChild(type);
            // For text the body is the message itself. For audio or image it is a file name such
            // as "voice1.amr".
            message.setBody(body);
            muc.getRoom(BareJID.bareJIDInstance(room)).sendMessage(message);
        }

        /**
         * A message with only a subject renames the room. Receivers' heard() lists it as
         * "subject:" plus the new name.
         */
        void rename(String room, String subject) throws Exception {
            Message message = Message.create();
            message.setSubject(subject);
            muc.getRoom(BareJID.bareJIDInstance(room)).sendMessage(message);
        }

        /** The owner ends the room; the relay tells every member. */
        void destroy(String room) throws Exception {
            // The owner-namespace query holding a destroy element is the MUC protocol's request to
            // end a room. It is written straight to the connection, and no reply is awaited.
            IQ iq = IQ.create();
            iq.setTo(JID.jidInstance(room));
            iq.setType(StanzaType.set);
            Element query = ElementFactory.create("query", null, "http://jabber.org/protocol/muc#owner");
            query.addChild(ElementFactory.create("destroy", null, null));
            iq.addChild(query);
            peer.jaxmpp.getContext().getWriter().write(iq);
        }

        /** What the member heard from the room, bodies and subjects. */
        List<String> heard() {
            List<String> texts = new ArrayList<>();
            try {
                for (Message m : heard) {
                    // Messages without a body are taken as subject changes, so a message with
                    // neither shows as "subject:null". Getter exceptions are rethrown unchecked so
                    // heard() can be called inside lambdas.
                    texts.add(m.getBody() != null ? m.getBody() : "subject:" + m.getSubject());
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return texts;
        }

        JsonObject post(String path, String... keyValues) throws Exception {
            Map<String, String> params = new HashMap<>();
            // Arguments are read in key/value pairs: ("roomJID", r, "members", m) gives two
            // entries. An odd count throws ArrayIndexOutOfBounds on the missing value, and a
            // repeated key keeps its last value.
            for (int i = 0; i < keyValues.length; i += 2) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
            return peer.post(path, params);
        }
    }

    /**
     * Set by threeUsers. me is the account the app logs in with, and b and c are its two friends.
     */
    private Peer me;
    private Member b;
    private Member c;

    /** The app's user and two members, all friends of the app's user; the app is logged in. */
    private void threeUsers(String mobile) throws Exception {
        // Mobiles are consecutive. From "13800000901", b gets ...902 and c gets ...903, so each
        // test's start number keeps its accounts apart.
        me = Peer.register(mobile, "secret123");
        // Each member is registered, made my friend, and then connected to IM by the Member
        // constructor.
        b = new Member(befriend(Peer.register(next(mobile, 1), "secret123")));
        c = new Member(befriend(Peer.register(next(mobile, 2), "secret123")));
        openApp();
        Ui.type("edit_phone", me.mobile);
        Ui.type("edit_pwd", me.password);
        Ui.tap("btn_login");
        // The login is finished once the "me" tab's view is found.
        Ui.waitForView("tv_tab_mime");
    }

    private static String next(String mobile, int n) {
        // Parsed as long because 11-digit mobiles overflow int.
        return String.valueOf(Long.parseLong(mobile) + n);
    }

    private Peer befriend(Peer other) throws Exception {
        Map<String, String> params = new HashMap<>();
        // The relation points at me's JID with type "1". The other peer is returned so the call
        // can wrap Peer.register directly.
        params.put("jid", me.jid());
        params.put("type", "1");
        other.post("friend/relation", params);
        return other;
    }

    /** A room the owner (a member) makes by joining it, names and fills with these users. */
    private String room(Member owner, String subject, String... jids) throws Exception {
        // A random UUID gives every call a room the server has not seen. The owner's join with
        // SECRET is what creates it.
        String room = UUID.randomUUID() + DOMAIN;
        owner.join(room, SECRET);
        // An empty subject leaves the room unnamed (seeMyGroups uses this).
        if (!subject.isEmpty()) {
            owner.rename(room, subject);
            // The condition holds only once the server's record shows the new subject, so members
            // are added after the name is set.
            Ui.waitFor("subject", () -> subject.equals(server.rooms().get(room).subject));
        }
        // The owner is not in jids: room(b, "x", me.jid(), c.jid()) ends with b, me and c as
        // members. Any reply code other than 0 fails the test.
        assertEquals(0, owner.post("group/addMember", "roomJID", room, "members", String.join(",", jids), "devices", "[]").get("code").getAsInt());
        return room;
    }

    private Rooms.Room serverRoom(String room) {
        return server.rooms().get(room);
    }

    /** Reads the app's database off the main thread. */
    private static <T> T db(Function<AntiLostDatabase, T> query) throws Exception {
        // get() blocks until the query has run on DB's thread. A failure in the query comes out
        // wrapped in an ExecutionException.
        return DB.submit(() -> query.apply(AntiLostDatabase.getInstance(RuntimeEnvironment.getApplication()))).get();
    }

    private static boolean dbHas(Function<AntiLostDatabase, Object> query) {
        try {
            Object found = db(query);
            // Both null and an empty list count as absent, and any other value as found. That is
            // why callers turn a check into 1 or null, for example a member list of size 3
            // becoming 1.
            return found != null && !(found instanceof List && ((List<?>) found).isEmpty());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void openGroups() {
        // Contacts tab first, then its group chat entry, whose page lists groups in lv_friend.
        Ui.tap("tv_tab_friend");
        Ui.tap("tv_group_chat");
        Ui.waitForView("lv_friend");
    }

    /** The group list, then this group's chat page. */
    private void openChat(String subject) {
        openGroups();
        Ui.waitForView(subject);
        Ui.tap(subject);
        Ui.waitForView("et_chat");
    }

    private void openInfo() {
        Ui.tap("iv_toolbar_right");
        // The condition needs the name label to exist and to hold non-empty text, not just the
        // page to be shown.
        Ui.waitFor("group info", () -> Ui.find("tv_group_chat_name") != null
                && !text("tv_group_chat_name").isEmpty());
    }

    /** Ticks the row of this name in the member picker. */
    private static void pick(String name) {
        Ui.waitForView(name);
        Ui.tapIn(name, "cbx_select_friend");
    }

    /** The grid cell this many places from the end of the member grid (1 = last). */
    private static void tapCell(int fromEnd) {
        // getChildAt counts only the grid's laid-out children. With 4 children, fromEnd 1 gives
        // index 3.
        AdapterView<?> grid = (AdapterView<?>) Ui.find("group_grid_view");
        Ui.tap(grid.getChildAt(grid.getChildCount() - fromEnd));
    }

    /** Makes a group with both members through the app, which then shows its chat page. */
    private String createInApp() {
        Ui.tap("tv_tab_friend");
        // The toolbar's right icon on the contacts tab opens the menu holding "发起群聊".
        Ui.tap("iv_toolbar_right");
        Ui.tap("发起群聊");
        pick(b.peer.mobile);
        pick(c.peer.mobile);
        Ui.tap("确定");
        Ui.waitForView("et_chat");
        // The condition requires exactly one room listed for me, with three members. Call this
        // before any other room of mine exists.
        Ui.waitFor("room on the server", () -> server.rooms().of(me.jid()).size() == 1 && server.rooms().of(me.jid()).get(0).members.size() == 3);
        return server.rooms().of(me.jid()).get(0).jid;
    }

    private static String text(String id) {
        // The view found for id must be a TextView, or the cast throws.
        return ((TextView) Ui.find(id)).getText().toString();
    }

    private static void sendText(String text) {
        // The send button is tapped even for blank text, so the app's empty-message check can run
        // (checksAndRefusals).
        Ui.type("et_chat", text);
        Ui.tap("btn_send");
    }

    /** The groups I belong to are listed with their names and combined member avatars. */
    @Test
    public void seeMyGroups() throws Exception {
        // Two rooms: the one c makes with no subject and then leaves must not be listed, which the
        // single-row count checks.
        threeUsers("13800000901");
        String hike = room(b, "周末爬山", me.jid(), c.jid());
        String left = room(c, "", me.jid());
        c.post("group/exit", "roomJID", left);

        openGroups();
        View row = Ui.waitForView("周末爬山");
        // The avatar is looked up in the parent of the view holding the group's name, meaning the
        // same list row.
        ImageView avatar = ((View) row.getParent()).findViewById(R.id.iv_friend_header);
        Ui.waitFor("combined avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, ((AdapterView<?>) Ui.find("lv_friend")).getCount());

        // A local copy of the mobile that the database lambdas capture.
        String mobile = me.mobile;
        Ui.waitFor("group stored", () -> dbHas(d -> d.getGroupDao().getGroupById(mobile, hike)));
        assertEquals("周末爬山", db(d -> d.getGroupDao().getGroupById(mobile, hike)).getSubject());
        // Three stored members: b, the owner, plus me and c.
        assertEquals(3, db(d -> d.getGroupMemberDao().getGroupMemberList(mobile, hike)).size());
    }

    /** Two friends picked make a group: room, name and members on the server, invitations, my chat page. */
    @Test
    public void createGroup() throws Exception {
        threeUsers("13800000911");
        String jid = createInApp();

        // The default group name joins the members' mobiles with "、", in the order me, b, c.
        String name = me.mobile + "、" + b.peer.mobile + "、" + c.peer.mobile;
        assertNotNull(Ui.find(name));
        Rooms.Room room = serverRoom(jid);
        assertEquals(me.jid(), room.owner);
        Ui.waitFor("named", () -> name.equals(room.subject));
        // Both invitations must carry the password the server holds for the room.
        Ui.waitFor("invitations", () -> room.secret.equals(b.invites.get(jid)) && room.secret.equals(c.invites.get(jid)));
        // size()==3 ? 1 : null turns a count check into dbHas's found/absent rule.
        Ui.waitFor("stored", () -> dbHas(d -> d.getGroupMemberDao().getGroupMemberList(me.mobile, jid).size() == 3 ? 1 : null));
        // The stored group's secret must match the server's room secret.
        assertEquals(room.secret, db(d -> d.getGroupDao().getGroupById(me.mobile, jid)).getSecret());
    }

    /** A member adds a friend: the server, the invitee's invitation and the member grid. */
    @Test
    public void addMembers() throws Exception {
        threeUsers("13800000921");
        String room = room(b, "家人群", me.jid());
        openChat("家人群");
        openInfo();
        // For a member, the last grid cell opens the add picker.
        tapCell(1);
        pick(c.peer.mobile);
        // b is already in the group, so the picker does not offer b's mobile.
        assertNull(Ui.find(b.peer.mobile));
        Ui.tap("确定");

        Ui.waitForView(c.peer.mobile);
        assertNotNull(Ui.find("tv_group_chat_name"));
        assertTrue(serverRoom(room).members.contains(c.jid()));
        // The invitation's password is SECRET because b made the room with it.
        Ui.waitFor("invitation", () -> SECRET.equals(c.invites.get(room)));
        Ui.waitFor("stored", () -> dbHas(d -> d.getGroupMemberDao().getGroupMember(me.mobile, room, c.jid())));
    }

    /** Text, voice and photo reach every member; what others send shows; the history stays. */
    @Test
    public void chatInGroup() throws Exception {
        threeUsers("13800000931");
        String room = room(b, "聊天群", me.jid(), c.jid());
        // c joins over IM so that c's client also receives the room's messages.
        c.join(room, SECRET);
        openChat("聊天群");
        sendText("大家好");
        Ui.waitFor("text heard", () -> b.heard().contains("大家好") && c.heard().contains("大家好"));

        b.say(room, "text", "你好呀", 0);
        b.say(room, "audio", "voice1.amr", 3);
        b.say(room, "image", "photo1.jpg", 0);
        // One text, one voice and one image from b must each produce their own kind of bubble.
        Ui.waitFor("bubbles", () -> bubbles().contains("你好呀") && Ui.find("tv_voice_size") != null && Ui.find("iv_picture") != null);
        assertTrue(c.heard().contains("你好呀"));
        // a voice that takes a while to load does not hold up the page
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 500));
        long tapped = SystemClock.uptimeMillis();
        Ui.tap("ll_audio");
        assertTrue("the tap does not wait for the voice to load", SystemClock.uptimeMillis() - tapped < 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Ui.back();
        Ui.tap("聊天群");
        // Four messages: my "大家好" and b's text, voice and image.
        Ui.waitFor("reopened", () -> bubbles().size() == 4);
        // After reopening, the played voice keeps no unread marker.
        assertEquals("heard stays heard", 0, ChatTest.count(Ui.roots().get(0), "iv_is_read"));

        Application app = RuntimeEnvironment.getApplication();
        Ui.tap("iv_voice");
        View speak = Ui.waitForView("btn_press_speak");
        // Down at (0,0) on the speak button. The main looper then runs 2.1 s of virtual time
        // before the up event.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // the microphone: sound in the file the recorder writes
        Field recordPath = GroupChatDetailFragment.class.getDeclaredField("recordPath");
        recordPath.setAccessible(true);
        Fragment page = Ui.activity().getSupportFragmentManager().findFragmentByTag(GroupChatDetailFragment.class.getName());
        Files.write(new File((String) recordPath.get(page)).toPath(), "#!AMR\nsound".getBytes());
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The voice has to reach b under a new .amr name, distinct from b's own voice1.amr.
        Ui.waitFor("voice heard", () -> b.heard().stream().anyMatch(t -> t.endsWith(".amr") && !t.equals("voice1.amr")));

        Ui.tap("iv_more");
        Ui.tap("btn_photo");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content URI is given bytes that start with the JPEG start marker 0xFF 0xD8.
        // Then the activity started for a result receives RESULT_OK with that URI.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2}));
        shadowOf(Ui.activity()).receiveResult(shadowOf(Ui.activity()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        Ui.waitFor("photo heard", () -> c.heard().stream().anyMatch(t -> t.endsWith(".jpg") && !t.equals("photo1.jpg")));

        Ui.back();
        Ui.tap("聊天群");
        // Six messages: the four above, the recorded voice and the photo.
        Ui.waitFor("history", () -> bubbles().size() == 6 && bubbles().containsAll(Arrays.asList("大家好", "你好呀")));
        // The database must hold the same six rows.
        assertEquals(6, db(d -> d.getGroupChatDao().getAllGroupChatByRoomId(me.mobile, room)).size());

        // the connection drops: a text is not shown as sent and stays to be sent again
        XMPPManager.getInstance(app).getXMPPService().getJaxmpp(me.jid()).disconnect();
        sendText("还在吗");
        assertEquals("还在吗", text("et_chat"));
        Ui.pause(500);
        assertFalse(bubbles().contains("还在吗"));
    }

    /** The messages of the chat page's list. */
    private static List<String> bubbles() {
        // Each list item must be a GroupChatEntity. getMessage gives the text or the file name.
        AdapterView<?> list = (AdapterView<?>) Ui.find("list_view");
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            messages.add(((GroupChatEntity) list.getItemAtPosition(i)).getMessage());
        }
        return messages;
    }

    /** Invited by a member, I get the group's messages and answer from the conversation row. */
    @Test
    public void invitedMemberChats() throws Exception {
        threeUsers("13800000941");
        String room = room(b, "邀请群", c.jid());
        b.post("group/addMember", "roomJID", room, "members", me.jid(), "devices", "[]");
        b.muc.invite(b.muc.getRoom(BareJID.bareJIDInstance(room)), JID.jidInstance(me.jid()), "邀请群");
        Ui.waitFor("group stored", () -> dbHas(d -> d.getGroupDao().getGroupById(me.mobile, room)));
        b.say(room, "text", "欢迎加入", 0);

        Ui.tap("tv_tab_chat");
        Ui.waitForView("欢迎加入");
        assertNotNull(Ui.find("邀请群"));
        // Tapping the conversation row opens the group's chat page, where my answer is sent.
        Ui.tap("欢迎加入");
        sendText("谢谢");
        Ui.waitFor("answer heard", () -> b.heard().contains("谢谢"));

        // a group I was put in with no invitation and no stored time is joined from the group list
        String other = room(c, "新的群", me.jid(), b.jid());
        Ui.back();
        openGroups();
        Ui.waitForView("新的群");
        // The app's own MUC module is read, to see whether the app joined the room itself after
        // the group list was shown.
        MucModule muc = XMPPManager.getInstance(RuntimeEnvironment.getApplication()).getXMPPService()
                .getJaxmpp(me.jid()).getModulesManager().getModule(MucModule.class);
        Ui.waitFor("joined", () -> muc.getRoom(BareJID.bareJIDInstance(other)) != null
                && muc.getRoom(BareJID.bareJIDInstance(other)).getState() == Room.State.joined);
    }

    /**
     * What the group got while I was logged out comes at the next login, each message once
     * and counted; removed from the group, its unread count goes from the badge.
     */
    @Test
    public void offlineHistoryAndRemoval() throws Exception {
        threeUsers("13800001011");
        String room = room(b, "离线群", c.jid());
        c.join(room, SECRET);
        b.post("group/addMember", "roomJID", room, "members", me.jid(), "devices", "[]");
        b.muc.invite(b.muc.getRoom(BareJID.bareJIDInstance(room)), JID.jidInstance(me.jid()), "离线群");
        Ui.waitFor("group stored", () -> dbHas(d -> d.getMsgLastTimeDao().getLastTimeByUniqueId(me.mobile, room)));
        Ui.tap("tv_tab_mime");
        Ui.tap("btn_login_out");
        Ui.tap("btn_confirm");
        Ui.waitForView("btn_login");
        b.say(room, "text", "你在吗", 0);
        c.say(room, "text", "在等你", 0);
        Ui.type("edit_phone", me.mobile);
        Ui.type("edit_pwd", me.password);
        Ui.tap("btn_login");
        Ui.tap("tv_tab_chat");
        // Both the tab badge and the row's count must read 2.
        Ui.waitFor("both counted", () -> Ui.find("tv_msg_number") != null && "2".equals(text("tv_chat_badge")));
        // The count is checked again 500 ms later so a second delivery of the same messages would
        // show up. The database must also hold just the two.
        Ui.pause(500);
        assertEquals("2", text("tv_msg_number"));
        assertEquals(2, db(d -> d.getGroupChatDao().getAllGroupChatByRoomId(me.mobile, room)).size());

        // Removal on the server and a kick over IM together must clear both the row and the badge.
        b.post("group/deleteMember", "roomJID", room, "members", me.jid(), "devices", "[]");
        b.muc.kick(b.muc.getRoom(BareJID.bareJIDInstance(room)), me.jid(), null);
        Ui.waitFor("badge gone", () -> Ui.find("离线群") == null && Ui.find("tv_chat_badge") == null);
    }

    /** The group's name, my name in it and the member grid with the add cell. */
    @Test
    public void groupInfo() throws Exception {
        threeUsers("13800001001");
        // b sets nickname "老王" on the server, and the grid shows it in place of b's mobile.
        String room = room(b, "信息群", me.jid(), c.jid());
        b.post("group/mark", "roomJID", room, "nickname", "老王");
        openChat("信息群");
        openInfo();

        assertEquals("信息群", text("tv_group_chat_name"));
        assertEquals(me.mobile, text("tv_group_chat_mark"));
        Ui.waitForView("老王");
        assertNotNull(Ui.find(c.peer.mobile));
        assertNotNull(Ui.find(me.mobile));
        // Four cells: the three members plus the add cell.
        assertEquals(4, ((AdapterView<?>) Ui.find("group_grid_view")).getCount());
    }

    /** I rename the group: the relay tells everyone, my pages follow; a member's rename reaches me. */
    @Test
    public void renameGroup() throws Exception {
        threeUsers("13800000951");
        String room = room(b, "旧名字", me.jid(), c.jid());
        c.join(room, SECRET);
        openChat("旧名字");
        openInfo();
        Ui.tap("ll_group_chat_name");
        Ui.type("edit_info", "新名字");
        Ui.tap("完成");

        Ui.waitFor("page closed", () -> Ui.find("edit_info") == null);
        assertEquals("新名字", text("tv_group_chat_name"));
        assertEquals("新名字", serverRoom(room).subject);
        Ui.waitFor("members told", () -> b.heard().contains("subject:新名字") && c.heard().contains("subject:新名字"));
        Ui.back();
        assertNotNull(Ui.find("新名字"));
        Ui.back();
        Ui.waitForView("新名字");

        b.rename(room, "周末群");
        Ui.waitForView("周末群");
        Ui.waitFor("stored", () -> dbHas(d -> "周末群".equals(d.getGroupDao().getGroupById(me.mobile, room).getSubject()) ? 1 : null));

        // the connection drops: the next rename is missed, the group list brings it
        Jaxmpp im = XMPPManager.getInstance(RuntimeEnvironment.getApplication()).getXMPPService().getJaxmpp(me.jid());
        im.disconnect();
        Ui.pause(500); // the relay closes the dropped session
        b.rename(room, "秋游群");
        Ui.back();
        Ui.tap("tv_group_chat");
        Ui.waitForView("秋游群");
        MucModule muc = im.getModulesManager().getModule(MucModule.class);
        Ui.waitFor("joined again", () -> muc.getRoom(BareJID.bareJIDInstance(room)).getState() == Room.State.joined);
        // b's message after the rejoin must show on the conversation list under the new name.
        b.say(room, "text", "出发了", 0);
        Ui.back();
        Ui.tap("tv_tab_chat");
        Ui.waitForView("出发了");
        assertNotNull(Ui.find("秋游群"));
    }

    /** My nickname in the group: server, label, my stored member row, and the name my messages carry. */
    @Test
    public void myNickname() throws Exception {
        threeUsers("13800000961");
        String room = room(b, "昵称群", me.jid(), c.jid());
        openChat("昵称群");
        openInfo();
        Ui.tap("ll_group_chat_mark");
        Ui.type("edit_info", "小明");
        Ui.tap("完成");

        Ui.waitFor("page closed", () -> Ui.find("edit_info") == null);
        assertEquals("小明", text("tv_group_chat_mark"));
        // The server keeps nicknames per JID, and the app stores the nickname as the mark of my
        // member row.
        assertEquals("小明", serverRoom(room).nicknames.get(me.jid()));
        Ui.waitFor("stored", () -> dbHas(d -> "小明".equals(d.getGroupMemberDao().getGroupMember(me.mobile, room, me.jid()).getMark()) ? 1 : null));
        Ui.back();
        sendText("我改名了");
        Ui.waitFor("heard", () -> b.heard().contains("我改名了"));
        // The wait above ensures b has received my message, so the last message b heard is mine.
        Message said = b.heard.get(b.heard.size() - 1);
        // The messageType mark carries my nickname. Members' say() would put their mobile there.
        assertEquals("小明", said.getFirstChild("messageType").getAttribute("mark"));
        Ui.back();
        assertNotNull(Ui.find("昵称群"));
    }

    /** The owner removes a member: kicked over IM, gone from the server, the grid and my database. */
    @Test
    public void removeMember() throws Exception {
        threeUsers("13800000971");
        // createInApp makes me the owner and leaves the chat page open, so openInfo works at once.
        String room = createInApp();
        openInfo();
        Ui.waitForView(c.peer.mobile);
        // As owner, the last cell opens the picker from which c is removed.
        tapCell(1);
        pick(c.peer.mobile);
        Ui.tap("确定");

        Ui.waitFor("member gone", () -> Ui.find("tv_group_chat_name") != null && Ui.find(c.peer.mobile) == null);
        assertNotNull(Ui.find(b.peer.mobile));
        assertFalse(serverRoom(room).members.contains(c.jid()));
        Ui.waitFor("kick told", () -> c.closed.contains(room));
        // The member row is gone once dbHas finds nothing.
        Ui.waitFor("stored", () -> !dbHas(d -> d.getGroupMemberDao().getGroupMember(me.mobile, room, c.jid())));
    }

    /** A member leaves, the owner dissolves (members told), and a group dissolved by its owner goes from my screens. */
    @Test
    public void leaveAndDissolve() throws Exception {
        threeUsers("13800000981");
        String mine = createInApp();
        // Back from the chat page that createInApp left open.
        Ui.back();
        String theirs = room(b, "别人的群", me.jid(), c.jid());
        String closing = room(c, "要解散的群", me.jid(), b.jid());

        openGroups();
        Ui.tap("别人的群");
        openInfo();
        Ui.tap("btn_delete_group");
        Ui.tap("确定");
        Ui.waitForView("要解散的群");
        assertNull(Ui.find("别人的群"));
        // Leaving takes me out of the server's member list and out of the database.
        assertFalse(serverRoom(theirs).members.contains(me.jid()));
        Ui.waitFor("stored", () -> !dbHas(d -> d.getGroupDao().getGroupById(me.mobile, theirs)));

        // My own group's row is found by its default name.
        Ui.tap(me.mobile + "、" + b.peer.mobile + "、" + c.peer.mobile);
        openInfo();
        Ui.tap("btn_delete_group");
        Ui.tap("确定");
        Ui.waitFor("members told", () -> b.closed.contains(mine) && c.closed.contains(mine));
        // After dissolving, b and c are told, and the server has no record of the room.
        assertNull(serverRoom(mine));
        Ui.waitForView("要解散的群");

        Ui.tap("要解散的群");
        // c destroys the room while its chat page is open. The page must close with the toast and
        // the row must go.
        c.destroy(closing);
        Ui.waitFor("page closed", () -> Ui.find("et_chat") == null);
        assertEquals("该群聊已解散或您已不在群中", Ui.lastToast());
        assertNull(Ui.find("要解散的群"));
    }

    /** The checks of the pickers, the chat and the name pages, and the server's refusals as toasts. */
    @Test
    public void checksAndRefusals() throws Exception {
        threeUsers("13800000991");
        Ui.tap("tv_tab_friend");
        Ui.tap("iv_toolbar_right");
        Ui.tap("发起群聊");
        pick(b.peer.mobile);
        Ui.tap("确定");
        // One picked friend is refused, and no room is made.
        assertEquals("请至少选择两位联系人", Ui.lastToast());
        assertTrue(server.rooms().of(me.jid()).isEmpty());
        Ui.tap("取消");

        String room = room(b, "规则群", me.jid());
        openChat("规则群");
        // Blank text is refused with a toast.
        sendText("   ");
        assertEquals("消息不能为空", Ui.lastToast());
        openInfo();
        tapCell(1);
        // Confirming the add picker with nobody picked is refused.
        Ui.tap("确定");
        assertEquals("请至少选择一位联系人", Ui.lastToast());
        Ui.tap("取消");

        Ui.tap("ll_group_chat_name");
        Ui.tap("完成");
        assertEquals("请输入群聊名称", Ui.lastToast());
        // Nine characters, one over the eight allowed.
        Ui.type("edit_info", "一二三四五六七八九");
        Ui.tap("完成");
        assertEquals("名称不能超过8个字", Ui.lastToast());
        Ui.tap("取消");
        Ui.tap("ll_group_chat_mark");
        Ui.tap("完成");
        assertEquals("请输入您在本群的昵称", Ui.lastToast());

        // the owner took me out meanwhile
        b.post("group/deleteMember", "roomJID", room, "members", me.jid(), "devices", "[]");
        Ui.type("edit_info", "小明");
        Ui.tap("完成");
        Ui.waitFor("refusal", () -> "您不是该群成员".equals(Ui.lastToast()));
        // The nickname page stays open after the server refuses.
        assertNotNull(Ui.find("edit_info"));
        Ui.tap("取消");
        // Toasts are counted first, so an identical refusal text is still seen as new.
        int toasts = ShadowToast.shownToastCount();
        Ui.tap("btn_delete_group");
        Ui.tap("确定");
        Ui.waitFor("leave refused", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("您不是该群成员", Ui.lastToast());
        assertNotNull(Ui.find("btn_delete_group"));
        // The subject is unchanged and b has heard only the one subject message from room(), so
        // the blank text was never sent.
        assertEquals("规则群", serverRoom(room).subject);
        assertEquals(1, b.heard.size());
    }
}
