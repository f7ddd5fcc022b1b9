/*
 * Checks that the app's local database keeps each kind of row (friends, requests, conversations,
 * friend, group and device messages, devices, groups, members and last-message times) apart by
 * owner mobile and returns it intact. Every test writes rows for ME and often for OTHER under one
 * key, then reads them back for each owner. All DAO calls go through io, which blocks the test
 * until the background work finishes. Keys carry System.nanoTime so rows that other tests leave in
 * the same instance don't change the counts.
 */
package com.draronex.app.antiloster;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.model.data.entity.Chat;
import com.draronex.app.antiloster.model.data.entity.Friend;
import com.draronex.app.antiloster.model.data.entity.FriendChatEntity;
import com.draronex.app.antiloster.model.data.entity.GroupChatEntity;
import com.draronex.app.antiloster.model.data.entity.GroupEntity;
import com.draronex.app.antiloster.model.data.entity.GroupMember;
import com.draronex.app.antiloster.model.data.entity.LoveChatEntity;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;
import com.draronex.app.antiloster.model.data.entity.MsgLastTime;
import com.draronex.app.antiloster.model.data.entity.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local database as the app opens it, written and read off the main thread, every row
 * scoped by the owner's mobile.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Owner mobiles; rows for OTHER share ME's keys, so any read that ignored the owner would
     * return the wrong row.
     */
    private static final String ME = "13800000001";
    private static final String OTHER = "13800000002";

    private AntiLostDatabase db;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Fetched fresh before each test, but getInstance may hand back the same database each
        // time, which is why keys are made unique per test.
        db = AntiLostDatabase.getInstance(context);
    }

    /** Runs the DAO work on a background thread, as the app does. */
    private static <T> T io(Callable<T> work) throws Exception {
        // get() blocks until the callable finishes and rethrows its failure wrapped in an
        // ExecutionException, so the assertions after it see completed writes.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test
    public void friendsAndRequestsAreKeptPerOwner() throws Exception {
        // Both owners get a friend with this jid, so the count below proves the owner filter:
        // getAllFriends(ME) must hold it once, not twice.
        String jid = "u" + System.nanoTime() + "@im.vendor.example";
        List<Friend> mine = io(() -> {
            for (String owner : new String[]{ME, OTHER}) {
                Friend friend = new Friend();
                friend.setOwenMobile(owner);
                friend.setJid(jid);
                friend.setFriendNick("老王");
                db.getFriendDao().insertFriend(friend);
            }
            Request request = new Request();
            request.setOwenMobile(ME);
            request.setJid(jid);
            request.setSend(true);
            db.getRequestDao().insert(request);
            // The request is written for ME only, so the OTHER lookup below must come back null.
            return db.getFriendDao().getAllFriends(ME);
        });
        assertEquals(1, count(mine, jid));
        Friend friend = io(() -> db.getFriendDao().getFriendByJid(ME, jid));
        assertEquals("老王", friend.getFriendNick());
        Request request = io(() -> db.getRequestDao().getRequestByJid(ME, jid));
        assertTrue(request.isSend());
        assertNull(io(() -> db.getRequestDao().getRequestByJid(OTHER, jid)));
        // delete takes the fetched row, not a key; the null read afterwards shows the row was
        // found by that object.
        io(() -> {
            db.getRequestDao().delete(request);
            return null;
        });
        assertNull(io(() -> db.getRequestDao().getRequestByJid(ME, jid)));
    }

    @Test
    public void conversationsAndMessagesRoundTrip() throws Exception {
        String id = "c" + System.nanoTime();
        Chat chat = io(() -> {
            Chat row = new Chat();
            row.setOwenMobile(ME);
            row.setUniqueId(id);
            row.setType(2);
            row.setMark("小李");
            row.setTime("1700000000000");
            row.setContent("你好");
            row.setCount(3);
            db.getChatDao().insert(row);
            // The update goes through the row read back after insert, so it carries whatever key
            // the database assigned; the inserted object may not.
            Chat stored = db.getChatDao().getChat(ME, id);
            stored.setCount(0);
            db.getChatDao().update(stored);
            return db.getChatDao().getChat(ME, id);
        });
        // Count went 3 to 0 through update, while time and content must survive it unchanged.
        assertEquals(0, chat.getCount());
        assertEquals("1700000000000", chat.getTime());
        assertEquals("你好", chat.getContent());
        assertNull(io(() -> db.getChatDao().getChat(OTHER, id)));

        List<FriendChatEntity> friendChats = io(() -> {
            FriendChatEntity message = new FriendChatEntity();
            message.setOwenMobile(ME);
            message.setJid(id);
            message.setMsgType(2);
            // Voice length is stored as text and the receiver flag as a boolean; both are read
            // back to check they round-trip.
            message.setMessage("voice.amr");
            message.setVoiceLength("4");
            message.setReceiver(true);
            db.getFriendChatDao().insert(message);
            return db.getFriendChatDao().getAllFriendChatByJid(ME, id);
        });
        assertEquals(1, friendChats.size());
        assertEquals("4", friendChats.get(0).getVoiceLength());
        assertTrue(friendChats.get(0).isReceiver());

        List<GroupChatEntity> groupChats = io(() -> {
            GroupChatEntity message = new GroupChatEntity();
            message.setOwenMobile(ME);
            message.setRoomJid(id);
            message.setSendJid("a@im.vendor.example");
            message.setMsgType(1);
            message.setMessage("大家好");
            db.getGroupChatDao().insert(message);
            return db.getGroupChatDao().getAllGroupChatByRoomId(ME, id);
        });
        assertEquals("大家好", groupChats.get(0).getMessage());
        assertEquals("a@im.vendor.example", groupChats.get(0).getSendJid());

        LoveChatEntity voice = io(() -> {
            LoveChatEntity message = new LoveChatEntity();
            message.setOwenMobile(ME);
            message.setDeviceId(id);
            // The explicit id 77 is the third key getOnceLoveChat needs along with owner and
            // device.
            message.setId(77);
            message.setSec(5);
            message.setVoice_file("v.amr");
            db.getLoveChatDao().addLoveChat(message);
            return db.getLoveChatDao().getOnceLoveChat(ME, id, 77);
        });
        assertEquals(5, voice.getSec());
        assertEquals(1, io(() -> db.getLoveChatDao().getAllChatByDeviceId(ME, id)).size());
        assertTrue(io(() -> db.getLoveChatDao().getAllChatByDeviceId(OTHER, id)).isEmpty());
    }

    @Test
    public void updatePhoneChangesOnlyTheAddressedDevice() throws Exception {
        String deviceId = "d" + System.nanoTime();
        io(() -> {
            for (String owner : new String[]{ME, OTHER}) {
                LoveDevice device = new LoveDevice();
                device.setOwenMobile(owner);
                device.setDeviceId(deviceId);
                device.setPhone("13900000000");
                device.setNickName("手表");
                db.getLoveDao().insertLove(device);
            }
            // Called in the interface's order: phone, owner, device.
            db.getLoveDao().updatePhone("13911112222", ME, deviceId);
            return null;
        });
        LoveDevice mine = io(() -> db.getLoveDao().getLoveDevice(ME, deviceId));
        LoveDevice other = io(() -> db.getLoveDao().getLoveDevice(OTHER, deviceId));
        assertEquals("13911112222", mine.getPhone());
        assertEquals("13900000000", other.getPhone());
        // addTime was never set and stays null, and the nickname must survive the phone update.
        assertNull(mine.getAddTime());
        assertEquals("手表", mine.getNickName());
        // friendType is never set here, so the 1 comes from the entity or table default, not from
        // this test.
        assertEquals(1, mine.getFriendType());
    }

    @Test
    public void groupsMembersAndLastTimes() throws Exception {
        String room = "r" + System.nanoTime() + "@conference.im.vendor.example";
        GroupEntity group = io(() -> {
            GroupEntity row = new GroupEntity();
            row.setOwenMobile(ME);
            row.setRoom(room);
            row.setOwner("u1@im.vendor.example");
            row.setSecret("SECRET");
            row.setSubject("家人群");
            row.setGroupUserNickname("爸爸");
            db.getGroupDao().insertGroup(row);
            GroupMember member = new GroupMember();
            member.setOwenMobile(ME);
            member.setGroupId(room);
            member.setUid("u2");
            member.setJid("u2@im.vendor.example");
            member.setMemberType(2);
            db.getGroupMemberDao().addMember(member);
            // The member is keyed by owner, group id (the room) and member jid, matching the
            // three-argument lookup below.
            return db.getGroupDao().getGroupById(ME, room);
        });
        assertEquals("家人群", group.getSubject());
        assertEquals("爸爸", group.getGroupUserNickname());
        assertEquals("SECRET", group.getSecret());
        assertNull(io(() -> db.getGroupDao().getGroupById(OTHER, room)));
        GroupMember member = io(() -> db.getGroupMemberDao().getGroupMember(ME, room, "u2@im.vendor.example"));
        assertEquals(2, member.getMemberType());
        assertEquals(1, io(() -> db.getGroupMemberDao().getGroupMemberList(ME, room)).size());

        MsgLastTime lastTime = io(() -> {
            MsgLastTime row = new MsgLastTime();
            row.setOwenMobile(ME);
            row.setUniqueId(room);
            // Same insert, fetch, update pattern as the chat row: "1" is replaced by "2" through
            // the stored row.
            row.setLastTime("1");
            db.getMsgLastTimeDao().insert(row);
            MsgLastTime stored = db.getMsgLastTimeDao().getLastTimeByUniqueId(ME, room);
            stored.setLastTime("2");
            db.getMsgLastTimeDao().update(stored);
            return db.getMsgLastTimeDao().getLastTimeByUniqueId(ME, room);
        });
        assertEquals("2", lastTime.getLastTime());
        // Only non-empty is checked, because ME's rows from other tests may also be present.
        assertFalse(io(() -> db.getMsgLastTimeDao().getAllLastTime(ME)).isEmpty());
    }

    /**
     * Counts matching jids rather than using list size, since ME may own friends left by other
     * tests.
     */
    private static int count(List<Friend> friends, String jid) {
        int n = 0;
        for (Friend friend : friends) {
            if (jid.equals(friend.getJid())) {
                n++;
            }
        }
        return n;
    }
}
