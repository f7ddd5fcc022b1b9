/*
 * Robolectric tests of the app's love devices. logInWith reports two trackers at fixed
 * coordinates, registers the user, binds the requested ones over HTTP and logs in through the UI.
 * Checks compare the map, rendered by map() as marker titles and camera target rounded to three
 * decimals, with the server's love list, and with the server's device records read by reflection
 * from StandInServer's store. They also check the app's database, read on another thread.
 */
package com.draronex.app.antiloster;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.model.data.entity.LoveDevice;
import com.draronex.app.antiloster.utils.Kits;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Love device jobs: the map with the devices' latest locations, switching and calling the device,
 * binding, the device's details and settings, sharing, unbinding and voice chat with it. The
 * trackers are played through the stand-in server: Dad's in Beijing, Mom's in Shanghai.
 */
public class LoveDeviceTest extends AppTest {

    /**
     * The user's mobile, and the SIM numbers of the two trackers.
     */
    private static final String USER = "13800000031";
    private static final String DAD = "13900000001";
    private static final String MOM = "13900000002";
    /**
     * place() rounds to three decimals, so BEIJING reads "39.904,116.407" and SHANGHAI reads
     * "31.230,121.474".
     */
    private static final LatLng BEIJING = new LatLng(39.9042, 116.4074);
    private static final LatLng SHANGHAI = new LatLng(31.2304, 121.4737);

    private Peer user;
    /**
     * Device ids returned by reportDevice. They are used to look up stored devices, shares and
     * voices.
     */
    private String dadId;
    private String momId;

    /** Both trackers report; the user, with those given bound (mark, nickname), logs in. */
    private void logInWith(String... bound) throws Exception {
        // Both trackers report on every call, even when neither is bound.
        dadId = StandInServer.get().reportDevice(DAD, BEIJING.latitude, BEIJING.longitude);
        momId = StandInServer.get().reportDevice(MOM, SHANGHAI.latitude, SHANGHAI.longitude);
        user = Peer.register(USER, "secret123");
        for (String phone : bound) {
            // DAD is bound with mark "Dad" and nickname "Li", and any other phone with "Mom" and
            // "Wang". Binding must return code 0.
            assertEquals(0, bind(user, phone, DAD.equals(phone) ? "Dad" : "Mom", DAD.equals(phone) ? "Li" : "Wang", "").get("code").getAsInt());
        }
        openApp();
        Ui.type("edit_phone", USER);
        Ui.type("edit_pwd", "secret123");
        Ui.tap("btn_login");
        Ui.waitForView("tv_tab_mime");
    }

    private static JsonObject bind(Peer peer, String phone, String mark, String nickname, String type) throws Exception {
        Map<String, String> body = new HashMap<>();
        body.put("phone", phone);
        // The bind code is read from the server for that SIM number. Password is empty, and type
        // is passed as given ("" in these tests).
        body.put("code", StandInServer.get().deviceCode(phone));
        body.put("type", type);
        body.put("password", "");
        body.put("mark", mark);
        body.put("nickname", nickname);
        return peer.post("love/add", body);
    }

    /** The marker on the map (title @ place) and where the camera looks. */
    private static String map() {
        // One "title @ place; " entry per screen marker, then the camera target, for example "Wang
        // @ 31.230,121.474; camera @ 31.230,121.474". The title is the nickname, not the mark.
        StringBuilder out = new StringBuilder();
        for (Marker marker : ((MapView) Ui.find("map_view")).getMap().getMapScreenMarkers()) {
            out.append(marker.getTitle()).append(" @ ").append(place(marker.getPosition())).append("; ");
        }
        return out + "camera @ " + place(((MapView) Ui.find("map_view")).getMap().getCameraPosition().target);
    }

    private static String place(LatLng at) {
        // %.3f rounds half up here: 121.4737 gives 121.474 and 116.4074 gives 116.407.
        return String.format("%.3f,%.3f", at.latitude, at.longitude);
    }

    private static String text(String id) {
        // The view must be a TextView, or the cast throws.
        return ((android.widget.TextView) Ui.waitForView(id)).getText().toString();
    }

    /** The server's record of the tracker with this SIM number: a field of it, read or set. */
    private static Object tracker(String phone) throws Exception {
        // Goes through the server's store and the devices map in it, and returns the first record
        // whose phone field equals the number, or null if none does.
        for (Object device : ((Map<?, ?>) field(field(StandInServer.get(), "store"), "devices")).values()) {
            if (phone.equals(field(device, "phone"))) {
                return device;
            }
        }
        return null;
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The user's device of this id as the app stored it (Room), or null. */
    private static LoveDevice stored(String deviceId) {
        try {
            // Runs the query on a new single-thread executor so it is off the test thread, and
            // blocks on get(). Any failure is rethrown unchecked.
            return Executors.newSingleThreadExecutor().submit(() -> AntiLostDatabase
                    .getInstance(RuntimeEnvironment.getApplication()).getLoveDao().getLoveDevice(USER, deviceId)).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device rows of the user's love list on the server, by SIM number. */
    private Map<String, JsonObject> serverList() throws Exception {
        Map<String, JsonObject> list = new HashMap<>();
        // Rows are keyed by their phone. If two rows share a number, the last one wins.
        for (JsonElement e : user.post("love/list", new HashMap<>()).getAsJsonArray("result")) {
            list.put(e.getAsJsonObject().get("phone").getAsString(), e.getAsJsonObject());
        }
        return list;
    }

    /** Contacts tab, the device row with this mark, its details page. */
    private static void openDetails(String mark) {
        Ui.tap("tv_tab_friend");
        Ui.waitForView(mark);
        Ui.tap(mark);
        // The details page is open once its volume button is found.
        Ui.waitForView("btn_change_volume");
    }

    /** The map shows a device at its latest reported place, with the time of that report. */
    @Test
    public void mapShowsLatestLocation() throws Exception {
        // Mom's report time is set to a fixed millisecond value. The label must show that value
        // through Kits.Date.getYmdhm, and Mom's marker and the camera must sit in Shanghai.
        logInWith(DAD, MOM);
        long reported = 1588321800000L;
        setField(tracker(MOM), "updateTime", reported);
        Ui.tap("iv_refresh_location");
        Ui.waitFor("Shanghai", () -> map().startsWith("Wang @ 31.230,121.474; camera @ 31.230,121.474"));
        assertEquals("定位时间：" + Kits.Date.getYmdhm(reported), text("tv_location_time"));
        assertEquals("定位方式：网络定位", text("tv_location_type"));

        // A new report moves Mom. The time label must then follow the updateTime the server set
        // for that report.
        StandInServer.get().reportDevice(MOM, 30.2741, 120.1551);
        Ui.tap("iv_refresh_location");
        Ui.waitFor("moved", () -> map().startsWith("Wang @ 30.274,120.155; camera @ 30.274,120.155"));
        assertEquals("定位时间：" + Kits.Date.getYmdhm((Long) field(tracker(MOM), "updateTime")), text("tv_location_time"));
    }

    /** With nothing bound: no location panel, and calling says there is no device. */
    @Test
    public void noDeviceBound() throws Exception {
        logInWith();
        // With nothing bound, after 500 ms there is no location panel. Calling shows a toast and
        // opens no confirm dialog.
        Ui.pause(500);
        assertNull(Ui.find("ll_location_info"));
        Ui.tap("iv_call_phone");
        assertEquals("您还没有添加关爱设备", Ui.lastToast());
        assertNull(Ui.find("btn_confirm"));
    }

    /** The list under ⋮ switches the device shown; a refresh keeps the device chosen. */
    @Test
    public void switchDevice() throws Exception {
        logInWith(DAD, MOM);
        // Mom is the device shown first. The list opened from ⋮ offers "添加关爱" plus the devices.
        Ui.waitFor("Mom shown", () -> map().startsWith("Wang @ 31.230"));
        Ui.tap("iv_toolbar_right");
        assertNotNull(Ui.find("添加关爱"));
        Ui.tap("Dad");
        // Picking Dad switches the map at once, with no wait, and closes the list.
        assertEquals("Li @ 39.904,116.407; camera @ 39.904,116.407", map());
        assertNull(Ui.find("lv_love"));

        StandInServer.get().reportDevice(DAD, 40.0, 116.3);
        Ui.tap("iv_refresh_location");
        // After Dad moves, a refresh shows Dad's new place, not Mom's.
        Ui.waitFor("Dad moved", () -> map().equals("Li @ 40.000,116.300; camera @ 40.000,116.300"));
    }

    /** The call button asks, then calls the SIM number of the device shown. */
    @Test
    public void callDevice() throws Exception {
        logInWith(DAD, MOM);
        Ui.waitFor("Mom shown", () -> map().startsWith("Wang"));
        Ui.tap("iv_call_phone");
        assertEquals("确定拨打设备电话吗？", text("tv_content"));
        Ui.tap("btn_confirm");
        // After confirming, the app starts an ACTION_CALL intent whose data is "tel:" plus Mom's
        // SIM number.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + MOM, call.getDataString());
    }

    /** ⋮ → add: the device's number and bind code bind it; the map then shows it. */
    @Test
    public void bindDevice() throws Exception {
        logInWith();
        Ui.tap("iv_toolbar_right");
        Ui.tap("添加关爱");
        Ui.type("edit_phone_num", DAD);
        // The correct bind code is typed, so binding succeeds and the map shows Dad.
        Ui.type("edit_code", StandInServer.get().deviceCode(DAD));
        Ui.type("edit_device_name", "Dad");
        Ui.type("edit_owen_name", "Li");
        Ui.tap("btn_send");
        Ui.waitFor("Dad on the map", () -> Ui.find("map_view") != null && map().equals("Li @ 39.904,116.407; camera @ 39.904,116.407"));
        assertEquals("Dad", serverList().get(DAD).get("mark").getAsString());
    }

    /** A device bound to someone else: the server's question, and confirming takes it over. */
    @Test
    public void bindTakesOverOtherOwner() throws Exception {
        // Dad reports first so the server has a bind code for the other account to use.
        StandInServer.get().reportDevice(DAD, BEIJING.latitude, BEIJING.longitude);
        Peer other = Peer.register("13800000032", "secret123");
        assertEquals(0, bind(other, DAD, "Grandpa", "Zhao", "").get("code").getAsInt());
        logInWith();
        Ui.tap("iv_toolbar_right");
        Ui.tap("添加关爱");
        Ui.type("edit_phone_num", DAD);
        Ui.type("edit_code", StandInServer.get().deviceCode(DAD));
        Ui.type("edit_device_name", "Dad");
        Ui.type("edit_owen_name", "Li");
        Ui.tap("btn_send");
        assertEquals("该设备已被其他用户绑定，确定要解除原绑定并绑定到您的账号吗？", text("tv_hint"));
        // Confirming the question makes the user's account hold Dad and leaves the other account's
        // list empty.
        Ui.tap("btn_again_login");
        Ui.waitFor("Dad on the map", () -> Ui.find("map_view") != null && map().startsWith("Li @ 39.904,116.407"));
        assertTrue(serverList().containsKey(DAD));
        assertTrue(other.post("love/list", new HashMap<>()).getAsJsonArray("result").size() == 0);
    }

    /** Refusals: the page's checks, a wrong bind code and an unknown number. */
    @Test
    public void bindRefusals() throws Exception {
        logInWith();
        Ui.tap("iv_toolbar_right");
        Ui.tap("添加关爱");
        // The checks run in order: empty number, then format, then name length, then the server's
        // code and device checks.
        Ui.tap("btn_send");
        assertEquals("请输入设备的手机号码", Ui.lastToast());
        // A seven-digit number fails the format check.
        Ui.type("edit_phone_num", "1390000");
        Ui.type("edit_code", "123456");
        Ui.type("edit_device_name", "Dad");
        Ui.type("edit_owen_name", "Li");
        Ui.tap("btn_send");
        assertEquals("手机号码格式不正确", Ui.lastToast());
        Ui.type("edit_phone_num", DAD);
        // "GrandDaddy" has ten characters, more than the eight allowed.
        Ui.type("edit_device_name", "GrandDaddy");
        Ui.tap("btn_send");
        assertEquals("名称不能超过8个字", Ui.lastToast());
        Ui.type("edit_device_name", "Dad");
        // The correct code plus one, modulo 1,000,000 and padded to six digits, so "999999"
        // becomes "000000". It is always wrong.
        Ui.type("edit_code", String.format("%06d", (Integer.parseInt(StandInServer.get().deviceCode(DAD)) + 1) % 1000000));
        Ui.tap("btn_send");
        Ui.waitFor("refusal", () -> "设备验证码错误".equals(Ui.lastToast()));
        // A number with no reporting tracker is refused, the page stays open and nothing gets
        // bound.
        Ui.type("edit_phone_num", "13900000099");
        Ui.tap("btn_send");
        Ui.waitFor("refusal", () -> "设备不存在，请确认设备已开机联网".equals(Ui.lastToast()));
        assertNotNull(Ui.find("btn_send"));
        assertTrue(serverList().isEmpty());
    }

    /** A device's details from the contacts: remark, name, masked SIM number, its actions. */
    @Test
    public void deviceDetails() throws Exception {
        logInWith(DAD, MOM);
        openDetails("Dad");
        assertEquals("Dad", text("tv_friend_mark"));
        assertEquals("Li", text("tv_friend_name"));
        // Only the first three and last four digits are shown: 13900000001 becomes 139****0001.
        assertEquals("139****0001", text("tv_device_mobile"));
        for (String action : new String[]{"btn_send_msg", "btn_add_phone", "btn_change_nickname", "ll_share"}) {
            assertNotNull(action, Ui.find(action));
        }
        // A device's page has no row for a friend's mobile.
        assertNull(Ui.find("rl_friend_mobile"));
    }

    /** A new device nickname goes to the server; the map's marker shows it after a refresh. */
    @Test
    public void renameDevice() throws Exception {
        logInWith(DAD);
        openDetails("Dad");
        Ui.tap("btn_change_nickname");
        Ui.type("edit_info", "Laoli");
        Ui.tap("tv_toolbar_right");
        Ui.waitFor("toast", () -> "修改成功".equals(Ui.lastToast()));
        Ui.waitForView("btn_change_volume");
        // The nickname is stored on the server as "name". After a refresh, the marker title uses
        // it.
        assertEquals("Laoli", serverList().get(DAD).get("name").getAsString());
        Ui.back();
        Ui.tap("tv_tab_love");
        Ui.tap("iv_refresh_location");
        Ui.waitFor("renamed marker", () -> map().startsWith("Laoli @ 39.904"));
    }

    /** A new SIM number: the server, the details page and the stored device take it. */
    @Test
    public void changeSimNumber() throws Exception {
        logInWith(DAD, MOM);
        openDetails("Dad");
        Ui.tap("rl_device_mobile");
        Ui.type("edit_info", "13900000009");
        Ui.tap("tv_toolbar_right");
        // 13900000009 is shown as 139****0009. The server list is then keyed by the new number,
        // and the stored device takes it too.
        Ui.waitFor("new number shown", () -> "139****0009".equals(text("tv_device_mobile")));
        assertTrue(serverList().containsKey("13900000009"));
        Ui.waitFor("stored", () -> "13900000009".equals(stored(dadId).getPhone()));
    }

    /** The volume dialog sends a changed volume only. */
    @Test
    public void changeVolume() throws Exception {
        logInWith(DAD);
        openDetails("Dad");
        Ui.tap("btn_change_volume");
        // Confirming without a change sends nothing: the tracker's volume stays "" and the dialog
        // closes.
        Ui.tap("btn_confirm");
        Ui.pause(300);
        assertEquals("", field(tracker(DAD), "volume"));
        assertNull(Ui.find("btn_confirm"));

        Ui.tap("btn_change_volume");
        // The seek bar set to 7 shows "7" and, once confirmed, saves "7" on the tracker.
        Ui.type("volume_seek_bar", "7");
        assertEquals("7", text("tv_progress"));
        Ui.tap("btn_confirm");
        Ui.waitFor("toast", () -> "修改成功".equals(Ui.lastToast()));
        assertEquals("7", field(tracker(DAD), "volume"));
    }

    /** A family number with its remark is added to the device; the form is emptied for the next. */
    @Test
    public void addPhoneNumber() throws Exception {
        logInWith(DAD);
        openDetails("Dad");
        Ui.tap("btn_add_phone");
        Ui.type("edit_phone_num", "13700000001");
        Ui.type("edit_mark", "Son");
        Ui.tap("btn_commit");
        Ui.waitFor("toast", () -> "添加成功".equals(Ui.lastToast()));
        assertEquals("", text("edit_phone_num"));
        assertEquals("", text("edit_mark"));
        @SuppressWarnings("unchecked")
        List<String[]> phones = (List<String[]>) field(tracker(DAD), "phones");
        assertEquals(1, phones.size());
        assertArrayEquals(new String[]{"Son", "13700000001"}, phones.get(0));
    }

    /** Refusals: the forms' checks and a SIM number another device has. */
    @Test
    public void settingRefusals() throws Exception {
        logInWith(DAD, MOM);
        openDetails("Dad");
        Ui.tap("btn_add_phone");
        Ui.tap("btn_commit");
        assertEquals("请输入手机号码", Ui.lastToast());
        // A number starting with 2 fails the format check.
        Ui.type("edit_phone_num", "23700000001");
        Ui.type("edit_mark", "Son");
        Ui.tap("btn_commit");
        assertEquals("手机号码格式不正确", Ui.lastToast());
        Ui.type("edit_phone_num", "13700000001");
        // A 13-character remark is over the eight allowed.
        Ui.type("edit_mark", "MySonXiaoMing");
        Ui.tap("btn_commit");
        assertEquals("名称不能超过8个字", Ui.lastToast());
        Ui.back();

        Ui.tap("btn_change_nickname");
        Ui.tap("tv_toolbar_right");
        assertEquals("请输入昵称", Ui.lastToast());
        // Ten characters, over the limit.
        Ui.type("edit_info", "LaoliLaoli");
        Ui.tap("tv_toolbar_right");
        assertEquals("名称不能超过8个字", Ui.lastToast());
        Ui.tap("tv_toolbar_left");

        Ui.tap("rl_device_mobile");
        Ui.type("edit_info", "1390000");
        Ui.tap("tv_toolbar_right");
        assertEquals("手机号码格式不正确", Ui.lastToast());
        // Mom's SIM number belongs to another device, so the server refuses it. The page stays and
        // Dad's phones, name and number are unchanged.
        Ui.type("edit_info", MOM);
        Ui.tap("tv_toolbar_right");
        Ui.waitFor("refusal", () -> "该号码已被其他设备使用".equals(Ui.lastToast()));
        assertNotNull(Ui.find("edit_info"));
        assertTrue(((List<?>) field(tracker(DAD), "phones")).isEmpty());
        assertEquals("Li", serverList().get(DAD).get("name").getAsString());
        assertTrue(serverList().containsKey(DAD));
    }

    /** Sharing gives a link to the device that can be copied. */
    @Test
    public void shareDevice() throws Exception {
        logInWith(DAD);
        openDetails("Dad");
        Ui.tap("ll_share");
        Ui.waitForView("btn_copy");
        Ui.tap("btn_copy");
        assertEquals("链接已复制", Ui.lastToast());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.startsWith("https://as.vendor.example/share/love?token="));
        Map<?, ?> shares = (Map<?, ?>) field(field(StandInServer.get(), "store"), "shares");
        // The text after "token=" (six characters) must be a key of the server's shares that
        // points to Dad's id.
        assertEquals(dadId, shares.get(link.substring(link.indexOf("token=") + 6)));
    }

    /** Unbinding after the question: gone from the server, the contacts, the store and the map. */
    @Test
    public void unbindDevice() throws Exception {
        logInWith(DAD, MOM);
        // Dad is shown on the map first, so after unbinding the map has to fall back to Mom.
        Ui.tap("iv_toolbar_right");
        Ui.tap("Dad");
        openDetails("Dad");
        Ui.tap("iv_toolbar_right");
        assertEquals("确定解除绑定该设备吗？", text("tv_content"));
        Ui.tap("btn_confirm");
        Ui.waitForView("lv_friend");
        Ui.waitFor("row gone", () -> Ui.find("Dad") == null && Ui.find("Mom") != null);
        assertFalse(serverList().containsKey(DAD));
        // The stored device is removed as well as the server's row.
        assertNull(stored(dadId));
        Ui.tap("tv_tab_love");
        Ui.waitFor("Mom shown", () -> map().equals("Wang @ 31.230,121.474; camera @ 31.230,121.474"));
    }

    /** The device's voice listed and played, the user's recorded voice sent, a push reloads. */
    @Test
    @Config(shadows = Ui.Microphone.class)
    public void voiceChat() throws Exception {
        logInWith(DAD);
        // Dad's tracker sends a 3-second voice. Every MediaPlayer the app creates is collected so
        // its data source can be checked.
        StandInServer.get().deviceVoice(DAD, 3, new byte[]{1, 2, 3});
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        openDetails("Dad");
        Ui.tap("btn_send_msg");
        Ui.waitForView("3 s");
        assertEquals("Dad", text("tv_nickname"));
        assertNotNull(Ui.find("iv_is_read"));
        String url = user.post("love/voiceList", Map.of("deviceId", dadId, "page", "1", "time", "0"))
                .getAsJsonArray("result").get(0).getAsJsonObject().get("voice_file").getAsString();
        Ui.tap("ll_audio");
        // Tapping plays the voice_file URL the server lists for that voice, and the unread marker
        // goes away.
        assertEquals(DataSource.toDataSource(url), shadowOf(players.get(0)).getDataSource());
        assertNull(Ui.find("iv_is_read"));

        // Called with 0, the list still holds only the device's voice; called with 2, a 2-second
        // voice is sent.
        Ui.hold("btn_press_speak", 0);
        assertEquals(1, user.post("love/voiceList", Map.of("deviceId", dadId, "page", "1", "time", "0")).getAsJsonArray("result").size());
        Ui.hold("btn_press_speak", 2);
        Ui.waitForView("2 s");
        JsonObject sent = user.post("love/voiceList", Map.of("deviceId", dadId, "page", "1", "time", "0"))
                .getAsJsonArray("result").get(0).getAsJsonObject();
        assertEquals(2, sent.get("sec").getAsInt());
        // The sent record names the user's account id as sender. The uploaded file, found by the
        // last path segment of its URL, holds Ui.Microphone.sound.
        assertEquals(user.login.getUserEntity().getAccountId(), sent.get("sender_id").getAsInt());
        String name = sent.get("voice_file").getAsString();
        assertArrayEquals(Ui.Microphone.sound, StandInServer.get().file(name.substring(name.lastIndexOf('/') + 1)));

        Ui.swipe("list_view", 0, 400); // older voices: none
        StandInServer.get().deviceVoice(DAD, 5, new byte[]{4, 5});
        // A push broadcast of type "0" for Dad's id makes the page reload after a second voice
        // arrives.
        Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        push.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        push.putExtra("cn.jpush.android.EXTRA", "{\"type\":\"0\",\"deviceId\":\"" + dadId + "\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        Ui.waitForView("5 s");
        // Three rows: the device's two voices and the user's one, with none listed twice.
        assertEquals("each voice once", 3, ((android.widget.ListView) Ui.find("list_view")).getCount());
    }
}
