package standin.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Stand-in server (not the vendor's): one API request as an endpoint sees it (the body as JSON,
 * the multipart parts, the session's user) and the BaseModel replies it answers with.
 */
final class Call {

    final Store store;
    final Store.Session session;
    final Store.User user;
    final JsonObject body;
    final Multipart form;
    /** set by login: the new session token to send as cookie SESSION */
    String newSession;

    Call(Store store, Store.Session session, JsonObject body, Multipart form) {
        this.store = store;
        this.session = session;
        this.user = session == null ? null : store.users.get(session.uid);
        this.body = body;
        this.form = form;
    }

    /** The body value as text; "" when missing or null. */
    String str(String key) {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    boolean has(String key) {
        JsonElement e = body.get(key);
        return e != null && !e.isJsonNull();
    }

    /** BaseModel {code 0, msg, result} */
    static JsonObject ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "成功");
        o.add("result", result == null ? JsonNull.INSTANCE : result);
        return o;
    }

    static JsonObject ok() {
        return ok(null);
    }

    /** BaseModel of a refusal: non-zero code and the message the screen shows */
    static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }
}
