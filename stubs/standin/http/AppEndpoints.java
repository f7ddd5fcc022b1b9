package standin.http;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static standin.http.Call.fail;
import static standin.http.Call.ok;

/**
 * Stand-in server (not the vendor's): the app/* endpoints (version check, feedback, and app/publish
 * through which a person offers a newer version), file upload, and the device stand-in
 * (device/report, device/voice) through which a test or a person plays a tracker: where it is and
 * what it says.
 */
final class AppEndpoints {

    private AppEndpoints() {
    }

    static void routes(HttpApi api) {
        api.route("app/checkVersion", HttpApi.Kind.PLAIN, AppEndpoints::checkVersion);
        api.route("app/feedback", HttpApi.Kind.ENCRYPTED, AppEndpoints::feedback);
        api.route("app/publish", HttpApi.Kind.PLAIN, AppEndpoints::publish);
        api.route("file/upload", HttpApi.Kind.MULTIPART, AppEndpoints::upload);
        api.route("device/report", HttpApi.Kind.PLAIN, AppEndpoints::report);
        api.route("device/voice", HttpApi.Kind.PLAIN, AppEndpoints::voice);
    }

    /** {packageName, version, type}: VersionEntity; upgrade 0 unless the app is older than the server's version */
    private static JsonObject checkVersion(Call c) {
        Store s = c.store;
        boolean older = s.version != null && compare(c.str("version"), s.version) < 0;
        JsonObject v = new JsonObject();
        v.addProperty("version", s.version == null ? c.str("version") : s.version);
        v.addProperty("upgrade", older ? s.upgrade : 0);
        v.addProperty("updateContent", older ? s.updateContent : "");
        v.addProperty("appUrl", older ? s.appUrl : "");
        return ok(v);
    }

    /**
     * {version, upgrade, updateContent, file (hex of the package)}: the package is stored and this
     * version is offered with its address as appUrl; result {version, upgrade, updateContent, appUrl}
     */
    private static JsonObject publish(Call c) {
        byte[] apk;
        int upgrade;
        try {
            apk = LoveEndpoints.hex(c.str("file"));
            upgrade = Integer.parseInt(c.str("upgrade"));
        } catch (IllegalArgumentException e) {
            return fail(Codes.BAD_REQUEST, "安装包数据错误");
        }
        if (c.str("version").isEmpty() || apk.length == 0) {
            return fail(Codes.BAD_REQUEST, "缺少 version/file");
        }
        String appUrl = c.store.fileUrl(c.store.storeFile(apk, ".apk"));
        c.store.setVersion(c.str("version"), upgrade, c.str("updateContent"), appUrl);
        JsonObject v = new JsonObject();
        v.addProperty("version", c.str("version"));
        v.addProperty("upgrade", upgrade);
        v.addProperty("updateContent", c.str("updateContent"));
        v.addProperty("appUrl", appUrl);
        return ok(v);
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"); other text compares as text. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int d;
            try {
                d = Integer.compare(Integer.parseInt(p.trim()), Integer.parseInt(q.trim()));
            } catch (NumberFormatException e) {
                d = p.compareTo(q);
            }
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** {content, contact}: kept with the sender */
    private static JsonObject feedback(Call c) {
        if (c.str("content").isEmpty()) {
            return fail(Codes.BAD_REQUEST, "请输入反馈内容");
        }
        Map<String, String> item = new LinkedHashMap<>();
        item.put("mobile", c.user.mobile);
        item.put("content", c.str("content"));
        item.put("contact", c.str("contact"));
        item.put("time", String.valueOf(System.currentTimeMillis()));
        c.store.feedback.add(item);
        return ok();
    }

    /** multipart {type 1 image / 2 voice, file}: stored; result = the stored file name */
    private static JsonObject upload(Call c) {
        Multipart.FilePart file = c.form.files.get("file");
        if (file == null || file.data.length == 0) {
            return fail(Codes.BAD_REQUEST, "请选择文件");
        }
        String fallback = "2".equals(c.form.fields.get("type")) ? ".amr" : ".jpg";
        String name = c.store.storeFile(file.data, extension(file.fileName, fallback));
        return ok(new com.google.gson.JsonPrimitive(name));
    }

    /** The extension of a file name (".amr"), or the fallback. */
    static String extension(String fileName, String fallback) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1 || fileName.length() - dot > 6) {
            return fallback;
        }
        return fileName.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
    }

    /** {phone, latitude, longitude}: a tracker reports where it is; result {deviceId, code} */
    private static JsonObject report(Call c) {
        String phone = c.str("phone");
        if (phone.isEmpty() || c.str("latitude").isEmpty() || c.str("longitude").isEmpty()) {
            return fail(Codes.BAD_REQUEST, "缺少 phone/latitude/longitude");
        }
        Store.Device device = c.store.report(phone, c.str("latitude"), c.str("longitude"));
        JsonObject r = new JsonObject();
        r.addProperty("deviceId", device.deviceId);
        r.addProperty("code", device.code);
        return ok(r);
    }

    /** {phone, sec, file (hex of the audio)}: a tracker sends a voice message to its owner */
    private static JsonObject voice(Call c) {
        byte[] audio;
        int sec;
        try {
            audio = LoveEndpoints.hex(c.str("file"));
            sec = Integer.parseInt(c.str("sec"));
        } catch (IllegalArgumentException e) {
            return fail(Codes.BAD_REQUEST, "语音数据错误");
        }
        Store.Voice voice = c.store.deviceVoice(c.str("phone"), sec, audio);
        if (voice == null) {
            return fail(Codes.UNKNOWN_DEVICE, "设备不存在");
        }
        return ok(c.store.voiceJson(voice));
    }
}
