package com.draronex.app.antiloster;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronex.app.antiloster.framework.ApiConstant;
import com.draronex.app.antiloster.model.data.entity.Chat;
import com.draronex.app.antiloster.model.data.entity.FriendChatEntity;
import com.draronex.app.antiloster.ui.fragment.chat.FriendChatDetailFragment;
import com.draronex.app.antiloster.xmpp.XMPPManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import javax.imageio.ImageIO;

import standin.StandInServer;
import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterModule;

import static com.draronex.app.antiloster.FriendTest.BOB;
import static com.draronex.app.antiloster.FriendTest.ME;
import static com.draronex.app.antiloster.FriendTest.db;
import static com.draronex.app.antiloster.FriendTest.next;
import static com.draronex.app.antiloster.FriendTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chatting with a friend: text, voice and photos both ways, kept in the local history; the
 * conversation list with unread counts, read on leaving, delete, reconnect; a photo full screen.
 * Bob acts through the stand-in server's relay in the test's own calls.
 */
public class ChatTest extends AppTest {

    private Peer me;
    private Peer bob;
    private BlockingQueue<String> bobHears;

    /** Bob and I are friends; Bob is online; I log in. */
    private void friends() throws Exception {
        friends(null);
    }

    /** The same; Bob sends this text while I am still offline. */
    private void friends(String offlineText) throws Exception {
        // Bob is given the name Bob so that lists can find him by that text.
        me = FriendTest.user(ME, "");
        bob = FriendTest.user(BOB, "Bob");
        FriendTest.befriend(bob, me);
        // The inbox is opened before anything is sent, so nothing Bob hears is missed.
        bobHears = FriendTest.inbox(bob);
        if (offlineText != null) {
            bob.chat(me.jid(), "text", offlineText, 0);
        }
        FriendTest.logIn(me);
    }

    /** Opens the chat with Bob from my contacts. */
    private static void openChat() {
        Ui.tap("tv_tab_friend");
        Ui.waitForView("Bob");
        Ui.tap("Bob");
        Ui.tap("btn_send_msg");
        Ui.waitForView("et_chat");
    }

    private static String shown(String id) {
        return ((TextView) Ui.find(id)).getText().toString();
    }

    /** True when the view shows the 7 x 5 picture sent in the chat (not a placeholder). */
    private static boolean loaded(ImageView view) {
        Drawable shown = view == null ? null : view.getDrawable();
        // 7 x 5 is the size of the picture written in chatVoiceAndPhoto; a placeholder of any
        // other size fails this check.
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 7
                && ((BitmapDrawable) shown).getBitmap().getHeight() == 5;
    }

    /** How many views with this id name are shown. */
    static int count(View view, String id) {
        // A resource id with the top byte 0x7f belongs to the app's own package. This skips views
        // with framework ids, whose names could match too. Hidden views are not counted.
        int n = view.isShown() && view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f
                && id.equals(view.getResources().getResourceEntryName(view.getId())) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += count(((ViewGroup) view).getChildAt(i), id);
            }
        }
        return n;
    }

    private List<FriendChatEntity> history() throws Exception {
        return db(db -> db.getFriendChatDao().getAllFriendChatByJid(ME, bob.jid()));
    }

    /** Text both ways, kept in the local history that the chat shows when opened again. */
    @Test
    public void chatText() throws Exception {
        friends();
        openChat();
        // Whitespace alone counts as an empty message.
        Ui.type("et_chat", "   ");
        Ui.tap("btn_send");
        assertEquals(text(R.string.tx_msg_no_empty), Ui.lastToast());
        // With the network off, the send is refused with a toast and the message is never shown.
        FriendTest.network(false);
        Ui.type("et_chat", "Anyone?");
        Ui.tap("btn_send");
        assertEquals(text(R.string.tx_no_network), Ui.lastToast());
        FriendTest.network(true);
        Ui.type("et_chat", "Hello Bob");
        Ui.tap("btn_send");
        Ui.waitForView("Hello Bob");
        // The relay reports each message as chat:<type> <body>.
        assertEquals("chat:text Hello Bob", next(bobHears));
        assertNull(Ui.find("Anyone?"));
        bob.chat(me.jid(), "text", "Hi there", 0);
        Ui.waitForView("Hi there");

        List<FriendChatEntity> history = history();
        assertEquals(2, history.size());
        // My message comes first, then Bob's reply.
        assertTrue(!history.get(0).isReceiver() && history.get(1).isReceiver());
        Ui.back();
        Ui.back();
        Ui.tap("tv_tab_chat");
        Ui.tap("Bob");
        Ui.waitForView("Hello Bob");
        assertTrue(Ui.find("Hi there") != null);
    }

    /** Voice and photos (album, camera) both ways; a photo opens full screen and a tap closes it. */
    @Test
    @Config(shadows = Ui.Microphone.class)
    public void chatVoiceAndPhoto() throws Exception {
        friends();
        openChat();
        Ui.tap("iv_voice");
        // A one-second hold is too short to send, so Bob hears nothing and the recorder must still
        // be released.
        Ui.hold("btn_press_speak", 1);
        Object recording = ReflectionHelpers.getField(Ui.activity().getSupportFragmentManager()
                .findFragmentByTag(FriendChatDetailFragment.class.getName()), "recordManager");
        assertNull("a short press frees the microphone too", ReflectionHelpers.getField(recording, "mRecorder"));
        Ui.hold("btn_press_speak", 3);
        String voice = next(bobHears);
        // chat:audio and a space make 11 characters, so substring(11) is the file name; the same
        // holds for chat:image.
        assertTrue(voice, voice.matches("chat:audio \\S+\\.amr"));
        assertArrayEquals(Ui.Microphone.sound, StandInServer.get().file(voice.substring(11)));
        assertEquals("3", shown("tv_voice_size"));

        File photo = File.createTempFile("photo", ".jpg");
        // PNG bytes under a .jpg name; only the bytes are compared.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", photo);
        Ui.tap("iv_more");
        Ui.tap("btn_photo");
        Ui.pick(photo);
        String image = next(bobHears);
        assertTrue(image, image.matches("chat:image \\S+\\.jpg"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), StandInServer.get().file(image.substring(11)));
        Ui.tap("btn_camera");
        Ui.pick(photo);
        image = next(bobHears);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), StandInServer.get().file(image.substring(11)));
        // Closes the more panel again.
        Ui.tap("iv_more");

        // Bob sends back the files I sent; they play and show from the server's file address
        bob.chat(me.jid(), "audio", voice.substring(11), 4);
        Ui.waitForView("4");
        bob.chat(me.jid(), "image", image.substring(11), 0);
        Ui.waitFor("photo received", () -> {
            try {
                // Five messages: my voice, my two photos, and Bob's voice and photo.
                return history().size() == 5;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        List<FriendChatEntity> history = history();
        // Voice is stored as message type 2 and a picture as type 3.
        assertEquals(2, history.get(3).getMsgType());
        assertEquals(3, history.get(4).getMsgType());
        // Only Bob's voice carries an unheard mark; my own voice has none.
        assertEquals("the unheard voice only", 1, count(Ui.roots().get(0), "iv_is_read"));
        Ui.later(500); // the phone's clock moves on while the picture loads
        Ui.waitFor("received photo loaded", () -> loaded((ImageView) Ui.find("iv_picture")));
        MediaPlayer player = ReflectionHelpers.getField(Ui.activity().getSupportFragmentManager()
                .findFragmentByTag(FriendChatDetailFragment.class.getName()), "mMediaPlayer");
        Ui.tap("ll_audio");
        // Received voice plays from FILE_BASE_URL plus the file name.
        assertEquals(DataSource.toDataSource(ApiConstant.FILE_BASE_URL + voice.substring(11)), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("played to the end", ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
        Ui.tap("iv_picture");
        Ui.waitFor("full screen photo", () -> loaded((ImageView) Ui.find("iv_img")));
        Ui.tap("iv_img");
        Ui.waitForView("list_view");
        assertNull(Ui.find("iv_img"));
        Ui.back();
        Ui.back();
        Ui.tap("tv_tab_chat");
        Ui.tap("Bob");
        Ui.waitForView("4");
        // Playing the voice once clears its mark for good.
        assertEquals("heard stays heard", 0, count(Ui.roots().get(0), "iv_is_read"));
    }

    /** Messages (also those sent while I was offline) show in the conversation list with
     * unread counts; reading clears them. */
    @Test
    public void unreadUntilRead() throws Exception {
        friends("first");
        Ui.tap("tv_tab_chat");
        bob.chat(me.jid(), "image", "view.jpg", 0);
        // The offline first plus the picture make two unread.
        Ui.waitFor("two unread", () -> Ui.find("tv_msg_number") != null && "2".equals(shown("tv_msg_number")));
        assertEquals("Bob", shown("tv_chat_name"));
        assertEquals("[图片]", shown("tv_new_msg"));
        assertEquals("2", shown("tv_chat_badge"));

        Ui.tap("Bob");
        Ui.waitForView("first");
        Ui.back();
        // Leaving the chat marks every message read and clears both counts.
        Ui.waitFor("read", () -> Ui.find("tv_msg_number") == null && Ui.find("tv_chat_badge") == null);
        assertEquals(0, (int) db(db -> db.getChatDao().getChat(ME, bob.jid())).getCount());
        for (FriendChatEntity message : history()) {
            assertTrue(message.isReadMeg());
        }

        // Bob deletes me while his new message is unread: the count goes with the conversation
        bob.chat(me.jid(), "text", "再见", 0);
        Ui.waitFor("unread again", () -> Ui.find("tv_chat_badge") != null);
        // Bob drops me from his roster; my list loses the conversation and its unread count.
        RosterModule.getRosterStore(bob.jaxmpp.getSessionObject()).remove(BareJID.bareJIDInstance(me.jid()));
        Ui.waitFor("badge gone", () -> Ui.find("Bob") == null && Ui.find("tv_chat_badge") == null);
    }

    /** A conversation swiped aside and deleted goes with its history. */
    @Test
    public void deleteConversation() throws Exception {
        friends();
        Ui.tap("tv_tab_chat");
        bob.chat(me.jid(), "text", "hello", 0);
        Ui.waitForView("hello");
        // A swipe of 400 px to the left reveals the delete button.
        Ui.swipe("tv_chat_name", -400, 0);
        Ui.tap("btn_delete");
        FriendTest.waitForGone("hello");
        Ui.waitFor("deleted", () -> {
            try {
                Chat chat = db(db -> db.getChatDao().getChat(ME, bob.jid()));
                return chat == null && history().isEmpty();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Pulling the conversation list down reconnects; what came meanwhile arrives. */
    @Test
    public void reconnect() throws Exception {
        friends();
        Ui.tap("tv_tab_chat");
        Jaxmpp mine = XMPPManager.getInstance(RuntimeEnvironment.getApplication()).getXMPPService().getJaxmpp(me.jid());
        Ui.waitFor("connected", mine::isConnected);
        mine.disconnect();
        Ui.pause(500); // the relay sees the connection close
        bob.chat(me.jid(), "text", "while you were away", 0);
        Ui.pause(500);
        assertNull(Ui.find("while you were away"));
        // A pull of 400 px down on the list triggers the reconnect.
        Ui.swipe("lv_friend", 0, 400);
        Ui.waitForView("while you were away");
        assertTrue(mine.isConnected());
    }
}
