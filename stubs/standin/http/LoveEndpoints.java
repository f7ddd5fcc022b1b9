package standin.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import standin.Rooms;

import static standin.http.Call.fail;
import static standin.http.Call.ok;

/**
 * Stand-in server (not the vendor's): the love/* endpoints: binding a tracker by its SIM number and
 * bind code, the list with the latest locations, unbind, settings of a bound device and the voice
 * messages between its owner and it.
 */
final class LoveEndpoints {

    /** voice messages per page of love/voiceList */
    static final int PAGE_SIZE = 10;

    private LoveEndpoints() {
    }

    static void routes(HttpApi api) {
        api.route("love/list", HttpApi.Kind.ENCRYPTED, LoveEndpoints::list);
        api.route("love/add", HttpApi.Kind.ENCRYPTED, LoveEndpoints::add);
        api.route("love/addPhone", HttpApi.Kind.ENCRYPTED, LoveEndpoints::addPhone);
        api.route("love/delete", HttpApi.Kind.ENCRYPTED, LoveEndpoints::delete);
        api.route("love/volume", HttpApi.Kind.ENCRYPTED, LoveEndpoints::volume);
        api.route("love/share", HttpApi.Kind.ENCRYPTED, LoveEndpoints::share);
        api.route("love/mark", HttpApi.Kind.ENCRYPTED, LoveEndpoints::mark);
        api.route("love/nickname", HttpApi.Kind.ENCRYPTED, LoveEndpoints::nickname);
        api.route("love/phone", HttpApi.Kind.ENCRYPTED, LoveEndpoints::phone);
        api.route("love/sendVoice", HttpApi.Kind.ENCRYPTED, LoveEndpoints::sendVoice);
        api.route("love/voiceList", HttpApi.Kind.ENCRYPTED, LoveEndpoints::voiceList);
    }

    /** The caller's devices (owned) as LoveEntity with their latest locations. */
    private static JsonObject list(Call c) {
        JsonArray list = new JsonArray();
        for (Store.Device device : c.store.devices.values()) {
            if (c.user.uid.equals(device.ownerUid)) {
                list.add(c.store.locationJson(device));
            }
        }
        return ok(list);
    }

    /** {phone, type, code, password, mark, nickname}: binds the device with that SIM number */
    private static JsonObject add(Call c) {
        Store.Device device = c.store.deviceByPhone(c.str("phone"));
        if (device == null) {
            return fail(Codes.UNKNOWN_DEVICE, "设备不存在，请确认设备已开机联网");
        }
        if (!device.code.equals(c.str("code"))) {
            return fail(Codes.WRONG_DEVICE_CODE, "设备验证码错误");
        }
        boolean otherOwner = device.ownerUid != null && !device.ownerUid.equals(c.user.uid);
        if (otherOwner && !"update".equals(c.str("type"))) {
            return fail(Codes.BOUND_ELSEWHERE, "该设备已被其他用户绑定，确定要解除原绑定并绑定到您的账号吗？");
        }
        if (!c.user.uid.equals(device.ownerUid)) {
            device.ownerUid = c.user.uid;
            device.addTime = System.currentTimeMillis();
        }
        device.mark = c.str("mark");
        device.nickName = c.str("nickname");
        return ok(c.store.deviceJson(device));
    }

    /** The device of this id when the caller owns it; null otherwise. */
    private static Store.Device owned(Call c) {
        Store.Device device = c.store.devices.get(c.str("deviceId"));
        return device != null && c.user.uid.equals(device.ownerUid) ? device : null;
    }

    private static JsonObject notOwned(Call c) {
        return c.store.devices.containsKey(c.str("deviceId"))
                ? fail(Codes.NOT_OWNER, "您没有绑定该设备")
                : fail(Codes.UNKNOWN_DEVICE, "设备不存在");
    }

    /** {deviceId, type, mobileList: JSON text of [{mark, phone}]}: adds numbers to the device */
    private static JsonObject addPhone(Call c) {
        Store.Device device = owned(c);
        if (device == null) {
            return notOwned(c);
        }
        JsonElement list;
        try {
            list = new JsonParser().parse(c.str("mobileList"));
        } catch (RuntimeException e) {
            list = null;
        }
        if (list == null || !list.isJsonArray()) {
            return fail(Codes.BAD_REQUEST, "号码列表错误");
        }
        for (JsonElement e : list.getAsJsonArray()) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject o = e.getAsJsonObject();
            String phone = text(o, "phone");
            if (phone.isEmpty()) {
                continue;
            }
            device.phones.removeIf(p -> p[1].equals(phone));
            device.phones.add(new String[]{text(o, "mark"), phone});
        }
        return ok();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    /** {deviceId}: unbinds the device from the caller */
    private static JsonObject delete(Call c) {
        Store.Device device = owned(c);
        if (device == null) {
            return notOwned(c);
        }
        device.ownerUid = null;
        device.addTime = null;
        return ok();
    }

    /** {deviceId, volume} */
    private static JsonObject volume(Call c) {
        Store.Device device = owned(c);
        if (device == null) {
            return notOwned(c);
        }
        device.volume = c.str("volume");
        return ok();
    }

    /** {deviceId}: a share link (ShareEntity url, relative to the web host the app adds) */
    private static JsonObject share(Call c) {
        Store.Device device = owned(c);
        if (device == null) {
            return notOwned(c);
        }
        String token = c.store.token();
        c.store.shares.put(token, device.deviceId);
        JsonObject share = new JsonObject();
        share.addProperty("url", "share/love?token=" + token);
        return ok(share);
    }

    /** {deviceId, mark} */
    private static JsonObject mark(Call c) {
        Store.Device device = owned(c);
        if (device == null) {
            return notOwned(c);
        }
        device.mark = c.str("mark");
        return ok();
    }

    /** {deviceId, nickname} */
    private static JsonObject nickname(Call c) {
        Store.Device device = owned(c);
        if (device == null) {
            return notOwned(c);
        }
        device.nickName = c.str("nickname");
        return ok();
    }

    /** {deviceId, phone}: the device's new SIM number */
    private static JsonObject phone(Call c) {
        Store.Device device = owned(c);
        if (device == null) {
            return notOwned(c);
        }
        String phone = c.str("phone");
        if (phone.isEmpty()) {
            return fail(Codes.BAD_REQUEST, "请输入设备手机号");
        }
        Store.Device other = c.store.deviceByPhone(phone);
        if (other != null && other != device) {
            return fail(Codes.DEVICE_PHONE_TAKEN, "该号码已被其他设备使用");
        }
        device.phone = phone;
        return ok();
    }

    /**
     * {file: hex of the audio, deviceId, sec[, sign]}: a voice message from the caller to the device
     * (the owner's, or a device in one of the caller's groups); answers it as a one-item list.
     */
    private static JsonObject sendVoice(Call c) {
        Store.Device device = c.store.devices.get(c.str("deviceId"));
        if (device == null) {
            return fail(Codes.UNKNOWN_DEVICE, "设备不存在");
        }
        if (!c.user.uid.equals(device.ownerUid) && !inCallersRoom(c, device)) {
            return fail(Codes.NOT_OWNER, "您没有绑定该设备");
        }
        byte[] audio;
        int sec;
        try {
            audio = hex(c.str("file"));
            sec = Integer.parseInt(c.str("sec"));
        } catch (IllegalArgumentException e) {
            return fail(Codes.BAD_REQUEST, "语音数据错误");
        }
        if (audio.length == 0) {
            return fail(Codes.BAD_REQUEST, "语音数据错误");
        }
        String head = c.user.avatar.isEmpty() ? "" : c.store.fileUrl(c.user.avatar);
        Store.Voice voice = c.store.addVoice(device, sec, audio, c.user.accountId, (int) device.id, head);
        JsonArray list = new JsonArray();
        list.add(c.store.voiceJson(voice));
        return ok(list);
    }

    private static boolean inCallersRoom(Call c, Store.Device device) {
        for (Rooms.Room room : c.store.rooms.of(c.user.jid)) {
            if (room.devices.contains(device.deviceId)) {
                return true;
            }
        }
        return false;
    }

    /** {deviceId, page (1-based), time}: the device's voice messages, newest first, a page at a time */
    private static JsonObject voiceList(Call c) {
        Store.Device device = owned(c);
        if (device == null) {
            return notOwned(c);
        }
        int page;
        try {
            page = Math.max(1, Integer.parseInt(c.str("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        List<Store.Voice> all = new ArrayList<>();
        for (Store.Voice voice : c.store.voices) {
            if (voice.deviceId.equals(device.deviceId)) {
                all.add(0, voice);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            list.add(c.store.voiceJson(all.get(i)));
        }
        return ok(list);
    }

    static byte[] hex(String text) {
        if (text.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
