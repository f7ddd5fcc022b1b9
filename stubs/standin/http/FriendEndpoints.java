package standin.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.http.Call.fail;
import static standin.http.Call.ok;

/**
 * Stand-in server (not the vendor's): the friend/* endpoints: contacts (friends and own devices),
 * the people behind friend requests, accepting and deleting friends, remarks and matching phone
 * contacts. Friend requests themselves travel over the IM relay.
 */
final class FriendEndpoints {

    private static final Pattern NUMBER = Pattern.compile("\\+?\\d{5,}");

    private FriendEndpoints() {
    }

    static void routes(HttpApi api) {
        api.route("friend/list", HttpApi.Kind.ENCRYPTED, FriendEndpoints::list);
        api.route("friend/newList", HttpApi.Kind.ENCRYPTED, FriendEndpoints::newList);
        api.route("friend/relation", HttpApi.Kind.ENCRYPTED, FriendEndpoints::relation);
        api.route("friend/mark", HttpApi.Kind.ENCRYPTED, FriendEndpoints::mark);
        api.route("friend/contacts", HttpApi.Kind.ENCRYPTED, FriendEndpoints::contacts);
    }

    /** Contacts {friendsList: [Friend], loveList: [LoveDevice]} */
    private static JsonObject list(Call c) {
        JsonArray friends = new JsonArray();
        for (String jid : c.user.friends.keySet()) {
            Store.User friend = c.store.byJid(jid);
            if (friend != null) {
                friends.add(c.store.friendJson(c.user, friend));
            }
        }
        JsonArray devices = new JsonArray();
        for (Store.Device device : c.store.devices.values()) {
            if (c.user.uid.equals(device.ownerUid)) {
                devices.add(c.store.deviceJson(device));
            }
        }
        JsonObject contacts = new JsonObject();
        contacts.add("friendsList", friends);
        contacts.add("loveList", devices);
        return ok(contacts);
    }

    /** {jid: "[a@x, b@x]"}: the known users among these JIDs as Friend */
    private static JsonObject newList(Call c) {
        JsonArray list = new JsonArray();
        for (String jid : jids(c.str("jid"))) {
            Store.User user = c.store.byJid(jid);
            if (user != null) {
                list.add(c.store.friendJson(c.user, user));
            }
        }
        return ok(list);
    }

    /** {jid, type}: "1" accept (both become friends), "2" delete (both sides) */
    private static JsonObject relation(Call c) {
        Store.User other = c.store.byJid(c.str("jid"));
        if (other == null || other == c.user) {
            return fail(Codes.UNKNOWN_USER, "用户不存在");
        }
        switch (c.str("type")) {
            case "1":
                c.user.friends.putIfAbsent(other.jid, "");
                other.friends.putIfAbsent(c.user.jid, "");
                return ok();
            case "2":
                c.user.friends.remove(other.jid);
                other.friends.remove(c.user.jid);
                return ok();
            default:
                return fail(Codes.BAD_REQUEST, "操作类型错误");
        }
    }

    /** {jid, mark}: the caller's remark for a friend */
    private static JsonObject mark(Call c) {
        String jid = c.str("jid");
        if (!c.user.friends.containsKey(jid)) {
            return fail(Codes.NOT_FRIEND, "对方不是您的好友");
        }
        c.user.friends.put(jid, c.str("mark"));
        return ok();
    }

    /** {noteList}: the users whose numbers appear in the phone's contact list, as Friend */
    private static JsonObject contacts(Call c) {
        JsonArray list = new JsonArray();
        Matcher m = NUMBER.matcher(c.str("noteList"));
        List<Store.User> found = new ArrayList<>();
        while (m.find()) {
            String number = m.group();
            Store.User user = c.store.byMobile(number.startsWith("+86") ? number.substring(3) : number);
            if (user != null && user != c.user && !found.contains(user)) {
                found.add(user);
                list.add(c.store.friendJson(c.user, user));
            }
        }
        return ok(list);
    }

    /** The items of a list string: "[a, b]" (List.toString) or a JSON array. */
    static List<String> jids(String text) {
        List<String> items = new ArrayList<>();
        try {
            JsonElement e = new JsonParser().parse(text);
            if (e.isJsonArray()) {
                for (JsonElement item : e.getAsJsonArray()) {
                    items.add(item.getAsString().trim());
                }
                return items;
            }
        } catch (RuntimeException ignored) {
            // not JSON: List.toString form
        }
        String inner = text.trim().replaceAll("^\\[|]$", "");
        for (String item : inner.split(",")) {
            String s = item.trim().replace("\"", "");
            if (!s.isEmpty()) {
                items.add(s);
            }
        }
        return items;
    }
}
