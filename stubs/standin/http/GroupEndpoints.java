package standin.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.Rooms;

import static standin.http.Call.fail;
import static standin.http.Call.ok;

/**
 * Stand-in server (not the vendor's): the group/* endpoints. They read and change the room
 * registry (standin.Rooms) that the IM relay shares: the caller's rooms with members and devices,
 * one room, leaving, the caller's nickname in a room, creating a room and adding or removing
 * members and devices.
 */
final class GroupEndpoints {

    private GroupEndpoints() {
    }

    static void routes(HttpApi api) {
        api.route("group/list", HttpApi.Kind.ENCRYPTED, GroupEndpoints::list);
        api.route("group/info", HttpApi.Kind.ENCRYPTED, GroupEndpoints::info);
        api.route("group/exit", HttpApi.Kind.ENCRYPTED, GroupEndpoints::exit);
        api.route("group/mark", HttpApi.Kind.ENCRYPTED, GroupEndpoints::mark);
        api.route("group/create", HttpApi.Kind.ENCRYPTED, GroupEndpoints::create);
        api.route("group/addMember", HttpApi.Kind.ENCRYPTED, GroupEndpoints::addMember);
        api.route("group/deleteMember", HttpApi.Kind.ENCRYPTED, GroupEndpoints::deleteMember);
    }

    /** {members}: the caller's rooms as RoomEntity */
    private static JsonObject list(Call c) {
        JsonArray list = new JsonArray();
        for (Rooms.Room room : c.store.rooms.of(c.user.jid)) {
            list.add(c.store.roomJson(room, c.user));
        }
        return ok(list);
    }

    /** The caller's room of body key roomJID, or null (see refusal). */
    private static Rooms.Room room(Call c) {
        Rooms.Room room = c.store.rooms.get(c.str("roomJID"));
        return room != null && room.members.contains(c.user.jid) ? room : null;
    }

    private static JsonObject refusal(Call c) {
        return c.store.rooms.get(c.str("roomJID")) == null
                ? fail(Codes.UNKNOWN_ROOM, "群组不存在")
                : fail(Codes.NOT_MEMBER, "您不是该群成员");
    }

    /** {roomJID} */
    private static JsonObject info(Call c) {
        Rooms.Room room = room(c);
        return room == null ? refusal(c) : ok(c.store.roomJson(room, c.user));
    }

    /** {roomJID}: the caller leaves; a room left empty is removed */
    private static JsonObject exit(Call c) {
        Rooms.Room room = room(c);
        if (room == null) {
            return refusal(c);
        }
        room.members.remove(c.user.jid);
        room.nicknames.remove(c.user.jid);
        if (room.members.isEmpty()) {
            c.store.rooms.remove(room.jid);
        }
        return ok();
    }

    /** {roomJID, nickname}: the caller's nickname in the room; result 1 */
    private static JsonObject mark(Call c) {
        Rooms.Room room = room(c);
        if (room == null) {
            return refusal(c);
        }
        room.nicknames.put(c.user.jid, c.str("nickname"));
        return ok(new com.google.gson.JsonPrimitive(1));
    }

    /** {roomJID, secret, subject}: registers the room with the caller as owner */
    private static JsonObject create(Call c) {
        String jid = c.str("roomJID");
        if (jid.isEmpty()) {
            return fail(Codes.BAD_REQUEST, "群组地址为空");
        }
        Rooms.Room existing = c.store.rooms.get(jid);
        if (existing != null && !c.user.jid.equals(existing.owner)) {
            return fail(Codes.NOT_ROOM_OWNER, "群组已存在");
        }
        Rooms.Room room = c.store.rooms.getOrCreate(jid, c.user.jid, c.str("secret"));
        if (c.has("subject")) {
            room.subject = c.str("subject");
        }
        return ok(c.store.roomJson(room, c.user));
    }

    /** {roomJID, members: "[jid,...]", devices: "[deviceId,...]"}: known users and devices join */
    private static JsonObject addMember(Call c) {
        Rooms.Room room = room(c);
        if (room == null) {
            return refusal(c);
        }
        for (String jid : FriendEndpoints.jids(c.str("members"))) {
            if (c.store.byJid(jid) != null) {
                room.members.add(jid);
            }
        }
        for (String deviceId : FriendEndpoints.jids(c.str("devices"))) {
            if (c.store.devices.containsKey(deviceId)) {
                room.devices.add(deviceId);
            }
        }
        return ok();
    }

    /** {roomJID, members, devices}: the owner removes members and devices */
    private static JsonObject deleteMember(Call c) {
        Rooms.Room room = room(c);
        if (room == null) {
            return refusal(c);
        }
        if (!c.user.jid.equals(room.owner)) {
            return fail(Codes.NOT_ROOM_OWNER, "只有群主可以删除成员");
        }
        for (String jid : FriendEndpoints.jids(c.str("members"))) {
            if (!jid.equals(room.owner)) {
                room.members.remove(jid);
                room.nicknames.remove(jid);
            }
        }
        for (String deviceId : FriendEndpoints.jids(c.str("devices"))) {
            room.devices.remove(deviceId);
        }
        return ok();
    }
}
