package standin.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.ImAuth;
import standin.Rooms;
import standin.StandInServer;

/**
 * Stand-in server (not the vendor's): everything its HTTP API knows, kept in memory: users, SMS
 * codes, sessions, love devices with their voice messages, stored files, feedback and the version
 * on offer. Callers hold the lock of this object while they read or change it. Also answers the
 * IM relay's login checks with the IM keys that HTTP login issued.
 */
public final class Store implements ImAuth {

    /** IM domain of every bare JID */
    public static final String DOMAIN = "im.vendor.example";
    /** how long an SMS code stays valid */
    static final long CODE_MILLIS = 10 * 60 * 1000L;
    /** a device counts as online when it reported within this time */
    static final long ONLINE_MILLIS = 10 * 60 * 1000L;

    /** A registered user. uid and jid are fixed at registration; the mobile may change. */
    static final class User {
        int accountId;
        String uid;
        String jid;
        String mobile;
        String password;
        String nickname = "";
        String avatar = "";
        String signature = "";
        int sex;
        String birthday = "";
        String province = "";
        String city = "";
        String district = "";
        /** key the IM relay accepts for this user, issued at login */
        String imKey;
        /** friend JID -> this user's remark for that friend */
        final Map<String, String> friends = new LinkedHashMap<>();
    }

    /** A tracker known from its reports, bound to at most one owner. */
    static final class Device {
        long id;
        String deviceId;
        String uid;
        String jid;
        String phone;
        String code;
        String ownerUid;
        String mark = "";
        String nickName = "";
        String headIcon = "";
        String latitude;
        String longitude;
        long updateTime;
        Long addTime;
        String volume = "";
        /** numbers added by the owner: {mark, phone} */
        final List<String[]> phones = new ArrayList<>();
    }

    /** A voice message between a device and a user. */
    static final class Voice {
        long id;
        String deviceId;
        int sec;
        String file;
        long time;
        int senderId;
        int receiveId;
        String headIcon;
    }

    /** A login session: its user and the public key its replies are encrypted with. */
    static final class Session {
        String uid;
        java.security.PublicKey clientKey;
    }

    private static final class Code {
        String code;
        long expires;
    }

    /** the server's key pair: requests are encrypted with its public key (LoginEntity.encrypt) */
    final KeyPair keys = Rsa.generate();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10000;
    final String baseUrl;
    final Rooms rooms;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final List<Voice> voices = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> shares = new HashMap<>();
    final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, Code> codes = new HashMap<>();
    String version;
    int upgrade;
    String updateContent = "";
    String appUrl = "";

    public Store(String baseUrl, Rooms rooms) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.rooms = rooms;
    }

    @Override
    public synchronized boolean check(String bareJid, String key) {
        User user = byJid(bareJid);
        return user != null && user.imKey != null && user.imKey.equals(key);
    }

    int nextId() {
        return nextId++;
    }

    String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    // ---- users and codes ----

    User byMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    User byJid(String jid) {
        for (User user : users.values()) {
            if (user.jid.equals(jid)) {
                return user;
            }
        }
        return null;
    }

    /** Makes a new SMS code for the mobile, replacing the old one, and writes it to the log. */
    String newCode(String mobile) {
        Code code = new Code();
        code.code = digits(6);
        code.expires = System.currentTimeMillis() + CODE_MILLIS;
        codes.put(mobile, code);
        StandInServer.log("SMS code for " + mobile + ": " + code.code);
        return code.code;
    }

    /** The valid SMS code of this mobile, or null. */
    public synchronized String code(String mobile) {
        Code code = codes.get(mobile);
        return code == null || code.expires < System.currentTimeMillis() ? null : code.code;
    }

    boolean codeMatches(String mobile, String code) {
        String valid = code(mobile);
        return valid != null && valid.equals(code);
    }

    // ---- devices and files ----

    Device deviceByPhone(String phone) {
        for (Device device : devices.values()) {
            if (device.phone.equals(phone)) {
                return device;
            }
        }
        return null;
    }

    /** A tracker's location report: the first one makes the device with a new bind code. */
    synchronized Device report(String phone, String latitude, String longitude) {
        Device device = deviceByPhone(phone);
        if (device == null) {
            device = new Device();
            device.id = nextId();
            device.deviceId = "8" + digits(15); // a number: the push of a device voice carries it as one
            device.uid = "d" + device.deviceId;
            device.jid = device.uid + "@" + DOMAIN;
            device.phone = phone;
            device.code = digits(6);
            devices.put(device.deviceId, device);
            StandInServer.log("device " + device.deviceId + " (SIM " + phone + ") bind code: " + device.code);
        }
        device.latitude = latitude;
        device.longitude = longitude;
        device.updateTime = System.currentTimeMillis();
        return device;
    }

    /**
     * A voice message from a tracker to its owner; null when no tracker has this number. The push
     * the vendor's server would send the owner (its extra JSON) is written to the log.
     */
    synchronized Voice deviceVoice(String phone, int sec, byte[] audio) {
        Device device = deviceByPhone(phone);
        if (device == null) {
            return null;
        }
        User owner = device.ownerUid == null ? null : users.get(device.ownerUid);
        Voice voice = addVoice(device, sec, audio, (int) device.id, owner == null ? 0 : owner.accountId,
                device.headIcon);
        if (owner != null) {
            JsonObject extra = new JsonObject();
            extra.addProperty("type", "0");
            extra.addProperty("deviceId", device.deviceId);
            StandInServer.log("push for " + owner.mobile + ": " + extra);
        }
        return voice;
    }

    // ---- for StandInServer (tests and the log) ----

    /** device/report from Java: returns the deviceId */
    public synchronized String reportDevice(String phone, double latitude, double longitude) {
        return report(phone, String.valueOf(latitude), String.valueOf(longitude)).deviceId;
    }

    /** device/voice from Java: false when no tracker has this number */
    public synchronized boolean sendDeviceVoice(String phone, int sec, byte[] audio) {
        return deviceVoice(phone, sec, audio) != null;
    }

    /** the bind code of the tracker with this SIM number, or null */
    public synchronized String deviceCode(String phone) {
        Device device = deviceByPhone(phone);
        return device == null ? null : device.code;
    }

    public synchronized void setVersion(String version, int upgrade, String content, String appUrl) {
        this.version = version;
        this.upgrade = upgrade;
        this.updateContent = content == null ? "" : content;
        this.appUrl = appUrl == null ? "" : appUrl;
    }

    public synchronized List<Map<String, String>> feedbackCopy() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> item : feedback) {
            copy.add(new LinkedHashMap<>(item));
        }
        return copy;
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    Voice addVoice(Device device, int sec, byte[] audio, int senderId, int receiveId, String headIcon) {
        Voice voice = new Voice();
        voice.id = nextId();
        voice.deviceId = device.deviceId;
        voice.sec = sec;
        voice.file = storeFile(audio, ".amr");
        voice.time = System.currentTimeMillis();
        voice.senderId = senderId;
        voice.receiveId = receiveId;
        voice.headIcon = headIcon;
        voices.add(voice);
        return voice;
    }

    /** Keeps the bytes under a new name with the given extension and returns the name. */
    String storeFile(byte[] data, String extension) {
        String name = token() + extension;
        files.put(name, data);
        return name;
    }

    String fileUrl(String name) {
        return baseUrl + "file/" + name;
    }

    // ---- reply JSON (field names are those of the app's entity classes) ----

    /** UserEntity */
    JsonObject userJson(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", user.uid);
        o.addProperty("accountId", user.accountId);
        o.addProperty("mobile", user.mobile);
        o.addProperty("jid", user.jid);
        o.addProperty("nickname", user.nickname);
        o.addProperty("avatar", user.avatar);
        o.addProperty("signature", user.signature);
        o.addProperty("sex", user.sex);
        o.addProperty("birthday", user.birthday);
        o.addProperty("province", user.province);
        o.addProperty("city", user.city);
        o.addProperty("district", user.district);
        return o;
    }

    /** Friend, as the viewer sees the other user (friendNick = the viewer's remark). */
    JsonObject friendJson(User viewer, User user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", user.accountId);
        o.addProperty("friendUid", user.uid);
        o.addProperty("friendType", 2);
        o.addProperty("isLove", 0);
        String remark = viewer == null ? null : viewer.friends.get(user.jid);
        o.addProperty("friendNick", remark == null ? "" : remark);
        o.addProperty("nickname", user.nickname);
        o.addProperty("mobile", user.mobile);
        o.addProperty("jid", user.jid);
        o.addProperty("avatar", user.avatar);
        o.addProperty("signature", user.signature);
        return o;
    }

    /** LoveDevice */
    JsonObject deviceJson(Device device) {
        JsonObject o = new JsonObject();
        o.addProperty("id", device.id);
        o.addProperty("uid", device.uid);
        o.addProperty("imei", "");
        o.addProperty("deviceId", device.deviceId);
        o.addProperty("deviceType", 1);
        o.addProperty("online", System.currentTimeMillis() - device.updateTime < ONLINE_MILLIS ? 1 : 0);
        o.addProperty("nickName", device.nickName);
        o.addProperty("headIcon", device.headIcon);
        o.addProperty("simMobile", device.phone);
        o.addProperty("addTime", device.addTime);
        o.addProperty("mark", device.mark);
        o.addProperty("jid", device.jid);
        o.addProperty("phone", device.phone);
        return o;
    }

    /** LoveEntity: the device with its latest location */
    JsonObject locationJson(Device device) {
        JsonObject o = new JsonObject();
        o.addProperty("mtkDevice", device.deviceId);
        o.addProperty("longitude", device.longitude);
        o.addProperty("latitude", device.latitude);
        o.addProperty("updateTime", device.updateTime);
        o.addProperty("name", device.nickName);
        o.addProperty("phone", device.phone);
        o.addProperty("mark", device.mark);
        return o;
    }

    /** LoveChatEntity */
    JsonObject voiceJson(Voice voice) {
        JsonObject o = new JsonObject();
        o.addProperty("id", voice.id);
        o.addProperty("deviceId", voice.deviceId);
        o.addProperty("sec", voice.sec);
        o.addProperty("voice_file", fileUrl(voice.file));
        o.addProperty("head_icon", voice.headIcon);
        o.addProperty("time", String.valueOf(voice.time));
        o.addProperty("sender_id", voice.senderId);
        o.addProperty("receive_id", voice.receiveId);
        return o;
    }

    /** RoomEntity as the viewer sees it (groupUserNickname = the viewer's nickname in it). */
    JsonObject roomJson(Rooms.Room room, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("owner", room.owner);
        o.addProperty("room", room.jid);
        o.addProperty("secret", room.secret);
        o.addProperty("subject", room.subject == null ? "" : room.subject);
        String nick = room.nicknames.get(viewer.jid);
        o.addProperty("groupUserNickname", nick == null ? "" : nick);
        JsonArray members = new JsonArray();
        for (String jid : room.members) {
            User user = byJid(jid);
            JsonObject m;
            if (user != null) {
                m = userJson(user);
            } else {
                m = new JsonObject();
                m.addProperty("jid", jid);
                m.addProperty("uid", jid.contains("@") ? jid.substring(0, jid.indexOf('@')) : jid);
            }
            String memberNick = room.nicknames.get(jid);
            m.addProperty("groupUserNickname", memberNick == null ? "" : memberNick);
            m.addProperty("friendType", 2);
            members.add(m);
        }
        o.add("members", members);
        JsonArray mtk = new JsonArray();
        for (String deviceId : room.devices) {
            Device device = devices.get(deviceId);
            if (device != null) {
                mtk.add(deviceJson(device));
            }
        }
        o.add("mtkMembers", mtk);
        return o;
    }
}
