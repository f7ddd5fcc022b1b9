/*
 * Exercises the app's background work after signing in or opening the app: the IM client, reached
 * through XMPPManager's service by a JID built from the phone number; push broadcasts, sent only
 * to the app's own package so the manifest's receiver gets them; and the local database, queried
 * off the main thread. IM connection and stanza handling run asynchronously, so the tests poll
 * with Ui.waitFor instead of asserting at once. The friend Peer writes to the IM server through
 * its own client to make traffic arrive.
 */
package com.draronex.app.antiloster;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.model.data.entity.Chat;
import com.draronex.app.antiloster.model.data.entity.FriendChatEntity;
import com.draronex.app.antiloster.service.MessageService;
import com.draronex.app.antiloster.ui.activity.MainActivity;
import com.draronex.app.antiloster.utils.SPHelper;
import com.draronex.app.antiloster.xmpp.XMPPManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import cn.jpush.android.api.JPushInterface;
import io.reactivex.disposables.Disposable;
import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background jobs: the IM login and logout, the IM service, push broadcasts, incoming traffic kept
 * in history, tab badges.
 */
public class BackgroundTest extends AppTest {

    /**
     * Used both to sign in and to build the IM account's JID.
     */
    private static final String ME = "13800000031";

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private Jaxmpp myJaxmpp() {
        // The IM JID is "u" followed by the phone number at the IM domain; the lookup gives null
        // until the account is added, which is why callers check for null first.
        return XMPPManager.getInstance(app()).getXMPPService().getJaxmpp("u" + ME + "@im.vendor.example");
    }

    /** The IM account and connection follow the app's login and logout. */
    @Test
    public void imFollowsLoginAndLogout() throws Exception {
        signIn(ME);
        assertNotNull(Ui.service(MessageService.class));
        Ui.waitFor("IM login", () -> myJaxmpp() != null && myJaxmpp().isConnected());
        android.accounts.AccountManager accounts = android.accounts.AccountManager.get(app());
        // Login also registers exactly one Android account of the messenger type.
        assertEquals(1, accounts.getAccountsByType("org.tigase.messenger").length);

        Ui.tap("tv_tab_mime");
        Ui.tap("btn_login_out");
        Ui.tap("btn_confirm");
        Ui.waitForView("btn_login");
        Ui.waitFor("IM logout", () -> !myJaxmpp().isConnected());
        // Logging out disconnects the IM client and removes that Android account.
        assertEquals(0, accounts.getAccountsByType("org.tigase.messenger").length);

        Ui.stop();
        // After the app stops, XMPPManager itself shows up among the unbound connections, so it is
        // the object bound to the service.
        assertTrue(shadowOf(app()).getUnboundServiceConnections().contains(XMPPManager.getInstance(app())));
    }

    /** Push broadcasts reach MyReceiver as the manifest declares it. */
    @Test
    public void pushBroadcasts() {
        openApp();
        String registered = JPushInterface.getRegistrationID(app());
        assertEquals(registered, SPHelper.get(app(), "registration_id", ""));

        List<Object> received = new ArrayList<>();
        // Subscribing before the pushes makes sure no event is missed; only events tagged
        // "love_msg_received" are collected.
        Disposable disposable = RxBus.getDefault().toObservable(Events.class)
                .filter(events -> "love_msg_received".equals(events.getTag()))
                .subscribe(events -> received.add(events.getContent()));
        // Only this payload, a type 0 with a deviceId, should produce an event, and its content is
        // that deviceId.
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "{\"type\":\"0\",\"deviceId\":\"42\"}");
        // malformed payload, a type 0 without deviceId, and no extras at all are ignored
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "not json");
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "{\"type\":\"0\"}");
        app().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app().getPackageName()));
        Ui.idle();
        // Disposing before the asserts keeps later broadcasts out of the list.
        disposable.dispose();
        assertEquals(1, received.size());
        assertEquals("42", received.get(0));

        // an empty registration id keeps the stored one
        app().sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION").setPackage(app().getPackageName())
                .putExtra("cn.jpush.android.REGISTRATION_ID", ""));
        Ui.idle();
        assertEquals(registered, SPHelper.get(app(), "registration_id", ""));

        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{}");
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The mask keeps just the two flags under test, since the intent may carry others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void push(String action, String extra) {
        app().sendBroadcast(new Intent(action).setPackage(app().getPackageName()).putExtra("cn.jpush.android.EXTRA", extra));
        Ui.idle();
    }

    /** A message that comes while another tab shows is kept, and the tabs show badges. */
    @Test
    public void incomingTrafficIsKeptAndCounted() throws Exception {
        Peer friend = Peer.register("13800000032", "secret123");
        signIn(ME);
        Ui.waitFor("IM login", () -> myJaxmpp() != null && myJaxmpp().isConnected());
        Ui.tap("tv_tab_mime");
        friend.connect();
        String me = "u" + ME + "@im.vendor.example";
        friend.chat(me, "text", "在吗", 0);

        Ui.waitFor("chat badge", () -> Ui.find("tv_chat_badge") != null);
        assertEquals("1", ((TextView) Ui.find("tv_chat_badge")).getText().toString());
        // The DAO is called on a separate executor and awaited with get(), so an exception in the
        // query is thrown here.
        List<FriendChatEntity> history = Executors.newSingleThreadExecutor().submit(() ->
                AntiLostDatabase.getInstance(app()).getFriendChatDao().getAllFriendChatByJid(ME, friend.jid())).get();
        assertEquals("在吗", history.get(0).getMessage());
        Chat chat = Executors.newSingleThreadExecutor().submit(() ->
                AntiLostDatabase.getInstance(app()).getChatDao().getChat(ME, friend.jid())).get();
        // The conversation row counts the one unread message.
        assertEquals(1, chat.getCount());

        Presence request = Presence.create();
        request.setTo(JID.jidInstance(me));
        request.setType(StanzaType.subscribe);
        // A subscribe presence written directly by the friend's client arrives as a friend request
        // and badges the friend tab.
        friend.jaxmpp.getContext().getWriter().write(request);
        Ui.waitFor("friend badge", () -> Ui.find("tv_friend_badge") != null);
        assertEquals("1", ((TextView) Ui.find("tv_friend_badge")).getText().toString());
    }
}
