/*
 * Drives the app's friend screens end to end against StandInServer: other users are Peers
 * registered over its HTTP API and connected to its IM relay, and the app is driven through Ui. A
 * typical test registers users with user, links them with befriend, logs ME in with logIn, taps
 * through screens, and then checks three places. Those places are what the peer heard (inbox and
 * next), the server's friend list (friendsOnServer), and the app's local database (db, chat,
 * request). Subscription presences written by presence stand in for a peer's friend request or its
 * answer. network toggles connectivity for the no-network cases.
 */
package com.draronex.app.antiloster;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.model.data.entity.Chat;
import com.draronex.app.antiloster.model.data.entity.Request;
import com.draronex.app.antiloster.utils.AppUtil;
import com.draronex.app.antiloster.utils.SPHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Friend jobs between two users: contacts A to Z, search, finding a user, requests sent, received,
 * reviewed, accepted and rejected, details, remark, delete, and a chat started from a contact.
 * The other users act through the stand-in server (HTTP API and IM relay) in the test's own calls.
 */
public class FriendTest extends AppTest {

    /**
     * ME is registered with an empty nickname, so its entry in a friend's server list reads as
     * "13800000101=".
     */
    static final String ME = "13800000101";
    static final String BOB = "13800000102";
    static final String AMY = "13800000103";
    /**
     * A device mobile that contactsAtoZ reports a position for and then adds as one of my devices.
     */
    static final String TRACKER = "13900000001";

    /** The user, registered on the server already, logs in through the login page. */
    static Peer logIn(Peer user) {
        Context context = RuntimeEnvironment.getApplication();
        // Writes the current version name to the "version" key of the "version_file_name"
        // preferences before the app starts, so the app finds it already recorded.
        SPHelper.put(context, "version", AppUtil.getVersionName(context), "version_file_name");
        Ui.start();
        Ui.type("edit_phone", user.mobile);
        Ui.type("edit_pwd", user.password);
        Ui.tap("btn_login");
        // Login counts as done once the tv_tab_mime tab exists.
        Ui.waitForView("tv_tab_mime");
        return user;
    }

    /**
     * Takes alternating keys and values: map("jid", x, "type", "1") gives {jid=x, type=1}. An odd
     * count throws ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
     */
    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** A user with this nickname, registered and logged in on the server. */
    static Peer user(String mobile, String nickname) throws Exception {
        // Every user shares the password "secret123"; logIn reads it back from the Peer.
        Peer peer = Peer.register(mobile, "secret123");
        peer.post("user/changeInfo", map("nickname", nickname));
        return peer;
    }

    /** Makes two users friends on the server. */
    static void befriend(Peer a, Peer b) throws Exception {
        // Relation type "1" links the two; deleteFriend posts type "2" to the same endpoint to end
        // a relation.
        a.post("friend/relation", map("jid", b.jid(), "type", "1"));
    }

    /** The mobiles of the user's friends on the server, with their remarks: "mobile=remark". */
    static List<String> friendsOnServer(Peer user) throws Exception {
        List<String> friends = new ArrayList<>();
        // Reads result.friendsList from the response; each entry becomes "mobile=friendNick", so a
        // friend with no remark gives "13800000102=".
        JsonArray list = user.post("friend/list", map()).getAsJsonObject("result").getAsJsonArray("friendsList");
        for (JsonElement e : list) {
            JsonObject f = e.getAsJsonObject();
            friends.add(f.get("mobile").getAsString() + "=" + f.get("friendNick").getAsString());
        }
        return friends;
    }

    /** What a user's IM client hears, one line each: "subscribe FROM", "chat:text BODY" ... */
    static BlockingQueue<String> inbox(Peer peer) throws Exception {
        BlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        // The peer must be connected before handlers are added, because they hang off its live
        // jaxmpp context.
        peer.connect();
        peer.jaxmpp.getContext().getEventBus().addHandler(PresenceModule.SubscriptionHandler.SubscriptionEvent.class,
                (session, presence) -> {
                    try {
                        // Lines read as type then bare JID, for example "subscribed" followed by
                        // the sender, which the tests compare exactly.
                        inbox.add(presence.getType() + " " + presence.getFrom().getBareJid());
                    } catch (XMLException e) {
                        // A parse failure is queued as text, so the test sees it as a wrong line
                        // instead of a silent gap.
                        inbox.add(e.toString());
                    }
                });
        peer.jaxmpp.getModulesManager().register(new Heard(inbox));
        return inbox;
    }

    /** Hears a peer's chat messages: "chat:KIND BODY" (a peer's client has no chat module). */
    static class Heard extends XmppModule {
        private final BlockingQueue<String> inbox;

        Heard(BlockingQueue<String> inbox) {
            this.inbox = inbox;
        }

        @Override
        protected boolean process(Stanza stanza) throws XMLException {
            // Returning false for anything but a chat message leaves the stanza to the client's
            // other modules.
            if (!(stanza instanceof Message) || stanza.getType() != StanzaType.chat) {
                return false;
            }
            // The line joins the messageType child's value with the body, so a text message
            // "hello" is heard as "chat:text hello".
            inbox.add("chat:" + stanza.getFirstChild("messageType").getValue() + " " + ((Message) stanza).getBody());
            return true;
        }
    }

    static String next(BlockingQueue<String> inbox) throws InterruptedException {
        // Waits up to 10 seconds; a timeout fails the test with "nothing heard" rather than
        // returning null.
        String line = inbox.poll(10, TimeUnit.SECONDS);
        if (line == null) {
            throw new AssertionError("nothing heard");
        }
        return line;
    }

    /** The peer sends a subscription presence (friend request or an answer) to this JID. */
    static void presence(Peer peer, String to, StanzaType type) throws Exception {
        Presence presence = Presence.create();
        presence.setTo(JID.jidInstance(to));
        presence.setType(type);
        // Written straight to the stream, so the presence type is sent exactly as given, without
        // the client's presence module.
        peer.jaxmpp.getContext().getWriter().write(presence);
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void waitForToast(String toast) {
        // Passes only once the latest toast equals the text, so an older toast with other text
        // doesn't satisfy it.
        Ui.waitFor("toast " + toast, () -> toast.equals(Ui.lastToast()));
    }

    static void waitForGone(String key) {
        Ui.waitFor(key + " gone", () -> Ui.find(key) == null);
    }

    /** Opens the add-friend page from the contacts toolbar. */
    private static void openAddFriend() {
        Ui.tap("tv_tab_friend");
        // The add-friend entry is reached through the toolbar's right icon and then a menu item
        // found by its text.
        Ui.tap("iv_toolbar_right");
        Ui.tap(text(R.string.tx_insert_friend));
        Ui.waitForView("btn_search");
    }

    /** Runs database work off the main thread, as Room wants. */
    static <T> T db(Function<AntiLostDatabase, T> work) throws Exception {
        AntiLostDatabase db = AntiLostDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Each call submits to a new single-thread executor and blocks on get(), so the work runs
        // off the caller's thread but finishes before db returns.
        return Executors.newSingleThreadExecutor().submit(() -> work.apply(db)).get();
    }

    /**
     * chat and request wrap checked exceptions so they can be called inside the lambdas given to
     * Ui.waitFor.
     */
    private static Chat chat(Peer friend) {
        try {
            return db(db -> db.getChatDao().getChat(ME, friend.jid()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Request request(String owner, String jid) {
        try {
            return db(db -> db.getRequestDao().getRequestByJid(owner, jid));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The contacts tab lists my devices, then my friends from A to Z. */
    @Test
    public void contactsAtoZ() throws Exception {
        Peer me = user(ME, "");
        befriend(user(BOB, "Bob"), me);
        befriend(user(AMY, "Amy"), me);
        // The device must report a position before love/add; the add request then uses the code
        // the server issued for it.
        StandInServer.get().reportDevice(TRACKER, 30.5, 114.3);
        me.post("love/add", map("phone", TRACKER, "code", StandInServer.get().deviceCode(TRACKER),
                "type", "", "mark", "Grandpa", "nickname", "watch"));
        logIn(me);
        Ui.tap("tv_tab_friend");
        Ui.waitForView("Bob");
        String screen = Ui.screen();
        // The device section header must come first and must exist, since indexOf gives -1 for
        // missing text.
        int devices = screen.indexOf(text(R.string.tx_love_letter));
        assertTrue(screen, devices >= 0 && devices < screen.indexOf("Grandpa"));
        // Quoted letters match a section header on its own, not the A inside "Amy" or the B inside
        // "Bob", so the chain checks devices, then A, Amy, B, Bob.
        assertTrue(screen, screen.indexOf("Grandpa") < screen.indexOf("\"A\""));
        assertTrue(screen, screen.indexOf("\"A\"") < screen.indexOf("Amy"));
        assertTrue(screen, screen.indexOf("Amy") < screen.indexOf("\"B\""));
        assertTrue(screen, screen.indexOf("\"B\"") < screen.indexOf("Bob"));
    }

    /** The search finds contacts by part of a name; a result opens the details. */
    @Test
    public void searchContacts() throws Exception {
        Peer me = user(ME, "");
        befriend(user(BOB, "Bob"), me);
        befriend(user(AMY, "Amy"), me);
        logIn(me);
        Ui.tap("tv_tab_friend");
        Ui.waitForView("Amy");
        // the search looks through the contacts the list stored
        Ui.waitFor("contacts stored", () -> {
            try {
                return db(db -> db.getFriendDao().getAllFriends(ME)).size() == 2;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Ui.tap("tv_search");
        Ui.type("edit_search", "Bo");
        Ui.waitForView("Bob");
        assertNull(Ui.screen(), Ui.find("Amy"));
        // "0103" is the end of Amy's mobile, so the search matches phone digits as well as names.
        Ui.type("edit_search", "0103");
        Ui.waitForView("Amy");
        assertNull(Ui.find("Bob"));
        Ui.tap("Amy");
        Ui.waitForView("tv_friend_mobile");
        assertEquals("Amy", ((android.widget.TextView) Ui.find("tv_friend_name")).getText().toString());
        // The mobile shows masked: the first three and last four digits, with the middle four
        // replaced by asterisks.
        assertTrue(Ui.screen(), Ui.find("138****0103") != null);
    }

    /** A user is found by phone number; empty, malformed and unknown numbers are refused. */
    @Test
    public void findUserByPhone() throws Exception {
        user(BOB, "Bob");
        logIn(user(ME, ""));
        openAddFriend();
        // Empty input is refused locally with the phone hint; "12345" fails the format check, and
        // a well-formed but unregistered number gets the server's message.
        Ui.tap(text(R.string.tx_confirm));
        assertEquals(text(R.string.hint_phone), Ui.lastToast());
        // btn_search is the input field that takes the number; the search itself is started by the
        // confirm text.
        Ui.type("btn_search", "12345");
        Ui.tap(text(R.string.tx_confirm));
        assertEquals(text(R.string.hint_error_phone), Ui.lastToast());
        Ui.type("btn_search", "13899999999");
        Ui.tap(text(R.string.tx_confirm));
        waitForToast("用户不存在");
        Ui.type("btn_search", BOB);
        Ui.tap(text(R.string.tx_confirm));
        Ui.waitForView("btn_add");
        assertTrue(Ui.screen(), Ui.find("Bob") != null && Ui.find("138****0102") != null);
    }

    /** My request reaches Bob; when he accepts, he shows in my contacts. */
    @Test
    public void sendFriendRequest() throws Exception {
        Peer bob = user(BOB, "Bob");
        BlockingQueue<String> bobHears = inbox(bob);
        Peer me = logIn(user(ME, ""));
        openAddFriend();
        Ui.type("btn_search", BOB);
        Ui.tap(text(R.string.tx_confirm));
        Ui.waitForView("btn_add");
        Ui.tap("btn_add");
        waitForToast(text(R.string.tx_already_send));
        // After a request is sent the add button goes away, and a request row marked as sent stays
        // in the database until the friendship forms.
        waitForGone("btn_add");
        assertEquals("subscribe " + me.jid(), next(bobHears));
        assertTrue(request(ME, bob.jid()).isSend());
        Ui.back();

        // The acceptance is simulated in two steps: the server relation first, then the subscribed
        // presence the app listens for.
        befriend(bob, me);
        presence(bob, me.jid(), StanzaType.subscribed);
        Ui.tap("tv_tab_friend");
        Ui.waitForView("Bob");
        // Once Bob shows as a friend, the app drops the pending request row.
        Ui.waitFor("request done", () -> request(ME, bob.jid()) == null);
    }

    /** Myself and a friend cannot be asked again. */
    @Test
    public void friendRequestRefusals() throws Exception {
        Peer me = user(ME, "");
        befriend(user(BOB, "Bob"), me);
        logIn(me);
        Ui.tap("tv_tab_friend");
        Ui.waitForView("Bob");
        openAddFriend();
        // Searching my own number and then a current friend's: each add is refused with its own
        // toast, and nothing is sent.
        Ui.type("btn_search", ME);
        Ui.tap(text(R.string.tx_confirm));
        Ui.tap("btn_add");
        assertEquals(text(R.string.tx_user_not_mime), Ui.lastToast());
        Ui.back();
        Ui.type("btn_search", BOB);
        Ui.tap(text(R.string.tx_confirm));
        Ui.tap("btn_add");
        assertEquals(text(R.string.tx_user_exist), Ui.lastToast());
    }

    /** Bob asks me to be his friend (while I am offline or online); my contacts header shows him. */
    private static Peer requestFromBob(BlockingQueue<String>[] bobHears, boolean offline) throws Exception {
        Peer bob = user(BOB, "Bob");
        bobHears[0] = inbox(bob);
        Peer me = user(ME, "");
        if (offline) {
            presence(bob, me.jid(), StanzaType.subscribe);
        }
        logIn(me);
        Ui.tap("tv_tab_friend");
        if (!offline) {
            presence(bob, me.jid(), StanzaType.subscribe);
        }
        Ui.waitForView("tv_new_friend_name");
        return bob;
    }

    /** A request shows with a badge; I review it and accept; both sides are friends. */
    @Test
    @SuppressWarnings("unchecked")
    public void acceptFriendRequest() throws Exception {
        BlockingQueue<String>[] bobHears = new BlockingQueue[1];
        Peer bob = requestFromBob(bobHears, false);
        assertEquals("Bob", ((android.widget.TextView) Ui.find("tv_new_friend_name")).getText().toString());
        // One pending request gives a count of "1" and a visible badge; the stored row is marked
        // as received, not sent.
        assertEquals("1", ((android.widget.TextView) Ui.find("tv_request_count")).getText().toString());
        assertTrue(Ui.find("tv_friend_badge").isShown());
        assertFalse(request(ME, bob.jid()).isSend());

        Ui.tap("fl_new_friend");
        Ui.waitForView(text(R.string.tx_request_add_friend));
        Ui.tap("Bob");
        Ui.waitForView("btn_pass");
        Ui.tap("btn_pass");
        waitForToast(text(R.string.tx_add_friend_success));
        // The expected sender is built from ME's mobile in the form u + mobile + @ + the IM
        // domain, the same form as me.jid().
        assertEquals("subscribed " + "u" + ME + "@im.vendor.example", next(bobHears[0]));
        // After accepting, Bob's server list holds ME with an empty remark, matching ME's empty
        // nickname.
        assertEquals(java.util.Collections.singletonList(ME + "="), friendsOnServer(bob));
        Ui.waitFor("Bob in contacts", () -> Ui.find("tv_friend_nickname") != null && Ui.find("Bob") != null);
        assertNull(request(ME, bob.jid()));
        // Accepting removes the request row, and with it the badge.
        assertNull(Ui.find("tv_friend_badge"));
    }

    /** A request made while I was offline shows; I reject it: Bob hears it, no friends. */
    @Test
    @SuppressWarnings("unchecked")
    public void rejectFriendRequest() throws Exception {
        BlockingQueue<String>[] bobHears = new BlockingQueue[1];
        Peer bob = requestFromBob(bobHears, true);
        Ui.tap("fl_new_friend");
        Ui.waitForView("Bob");
        Ui.tap("Bob");
        Ui.tap("btn_reject");
        // Rejecting sends unsubscribed to Bob, creates no relation on the server, and deletes the
        // local request row.
        waitForGone("btn_reject");
        assertEquals("unsubscribed " + "u" + ME + "@im.vendor.example", next(bobHears[0]));
        assertTrue(friendsOnServer(bob).isEmpty());
        assertNull(request(ME, bob.jid()));
    }

    /** Without a network, accepting or asking shows the no-network dialog; nothing is sent. */
    @Test
    @SuppressWarnings("unchecked")
    public void offlineRefusals() throws Exception {
        BlockingQueue<String>[] bobHears = new BlockingQueue[1];
        Peer bob = requestFromBob(bobHears, false);
        Ui.tap("fl_new_friend");
        Ui.waitForView("Bob");
        Ui.tap("Bob");
        // Connectivity is cut only after the request page is open, so both the accept and the
        // later add hit the no-network check.
        network(false);
        Ui.tap("btn_pass");
        Ui.waitForView(text(R.string.tx_no_network));
        Ui.back();
        Ui.back();
        openAddFriend();
        Ui.type("btn_search", BOB);
        Ui.tap(text(R.string.tx_confirm));
        Ui.tap("btn_add");
        Ui.waitForView(text(R.string.tx_no_network));
        // Waits briefly so anything sent by mistake would reach Bob's inbox before the check that
        // it is empty.
        Ui.pause(300);
        assertTrue(bobHears[0].isEmpty());
        assertTrue(friendsOnServer(bob).isEmpty());
    }

    /** The phone's network on or off. */
    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network to null makes the phone report no connection; otherwise a
        // connected Wi-Fi network is reported.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A friend's details; a remark is set (at most 8 characters) and shown everywhere. */
    @Test
    public void setRemark() throws Exception {
        Peer me = user(ME, "");
        befriend(user(BOB, "Bob"), me);
        logIn(me);
        Ui.tap("tv_tab_friend");
        Ui.waitForView("Bob");
        Ui.tap("Bob");
        Ui.waitForView("ll_set_mark");
        assertTrue(Ui.screen(), Ui.find("138****0102") != null);
        Ui.tap("ll_set_mark");
        // "Bobby the Builder" is 17 characters, over the 8-character limit, so it is refused with
        // a toast; "Bobby" is 5 and is accepted.
        Ui.type("edit_info", "Bobby the Builder");
        Ui.tap(text(R.string.tx_ok));
        assertEquals(text(R.string.error_hint_mark_length), Ui.lastToast());
        Ui.type("edit_info", "Bobby");
        Ui.tap(text(R.string.tx_ok));
        waitForGone("edit_info");
        assertEquals("Bobby", ((android.widget.TextView) Ui.find("tv_friend_mark")).getText().toString());
        // The remark reaches the server, the local friends table, the contacts list and the
        // search.
        assertEquals(java.util.Collections.singletonList(BOB + "=Bobby"), friendsOnServer(me));
        Ui.back();
        Ui.waitForView("Bobby");
        Ui.waitFor("remark stored", () -> {
            try {
                return "Bobby".equals(db(db -> db.getFriendDao().getFriendByJid(ME, "u" + BOB + "@im.vendor.example")).getFriendNick());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Ui.tap("tv_search");
        Ui.type("edit_search", "Bobby");
        Ui.waitForView("Bobby");
    }

    /** I delete Bob, Amy deletes me: both sides lose the friend. */
    @Test
    public void deleteFriend() throws Exception {
        Peer me = user(ME, "");
        Peer bob = user(BOB, "Bob");
        Peer amy = user(AMY, "Amy");
        befriend(bob, me);
        befriend(amy, me);
        BlockingQueue<String> bobHears = inbox(bob);
        amy.connect();
        logIn(me);
        // Bob sends a message first so a conversation row exists, which the delete must then
        // remove.
        bob.chat(me.jid(), "text", "hello", 0);
        Ui.tap("tv_tab_friend");
        Ui.waitForView("Bob");
        Ui.waitFor("conversation", () -> chat(bob) != null);
        Ui.tap("Bob");
        Ui.tap("iv_toolbar_right");
        Ui.tap("btn_confirm");
        waitForToast(text(R.string.tx_delete_friend_success));
        waitForGone("Bob");
        // Deleting sends Bob two presences in this order: unsubscribe, then unsubscribed.
        assertEquals("unsubscribe " + me.jid(), next(bobHears));
        assertEquals("unsubscribed " + me.jid(), next(bobHears));
        assertEquals(java.util.Collections.singletonList(AMY + "="), friendsOnServer(me));
        // Deleting a friend also clears the conversation row and every stored message with him.
        Ui.waitFor("conversation gone", () -> chat(bob) == null);
        assertTrue(db(db -> db.getFriendChatDao().getAllFriendChatByJid(ME, bob.jid())).isEmpty());

        // Amy's side drops ME from her own roster store before ending the relation with type "2";
        // the app must then remove Amy without any action from ME.
        tigase.jaxmpp.core.client.xmpp.modules.roster.RosterModule.getRosterStore(amy.jaxmpp.getSessionObject())
                .remove(tigase.jaxmpp.core.client.BareJID.bareJIDInstance(me.jid()));
        amy.post("friend/relation", map("jid", me.jid(), "type", "2"));
        waitForGone("Amy");
        assertTrue(friendsOnServer(me).isEmpty());
    }

    /** A friend's details open the chat with him, titled with his remark or name. */
    @Test
    public void startChatFromContact() throws Exception {
        Peer me = user(ME, "");
        befriend(user(BOB, "Bob"), me);
        logIn(me);
        Ui.tap("tv_tab_friend");
        Ui.waitForView("Bob");
        Ui.tap("Bob");
        Ui.tap("btn_send_msg");
        Ui.waitForView("et_chat");
        // Bob has no remark, so the chat title falls back to his nickname.
        assertEquals("Bob", ((android.widget.TextView) Ui.find("tv_toolbar_title")).getText().toString());
    }
}
