package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server (not the vendor's): the group rooms that its IM relay and its HTTP API share.
 * Rooms are kept in memory only.
 */
public class Rooms {

    public static class Room {
        public final String jid;
        public volatile String owner;
        public volatile String subject;
        public volatile String secret;
        /** bare JIDs of the users who belong to the room */
        public final Set<String> members = ConcurrentHashMap.newKeySet();
        /** device ids of the love devices that belong to the room */
        public final Set<String> devices = ConcurrentHashMap.newKeySet();
        /** bare JID to the member's nickname in the room */
        public final Map<String, String> nicknames = new ConcurrentHashMap<>();

        Room(String jid) {
            this.jid = jid;
        }
    }

    private final Map<String, Room> rooms = new ConcurrentHashMap<>();

    public Room get(String jid) {
        return rooms.get(jid);
    }

    /** Returns the room, creating it with this owner and secret when it does not exist yet. */
    public Room getOrCreate(String jid, String owner, String secret) {
        return rooms.computeIfAbsent(jid, k -> {
            Room room = new Room(k);
            room.owner = owner;
            room.secret = secret;
            room.members.add(owner);
            return room;
        });
    }

    public Room remove(String jid) {
        return rooms.remove(jid);
    }

    public List<Room> of(String memberJid) {
        List<Room> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.members.contains(memberJid)) {
                list.add(room);
            }
        }
        return list;
    }
}
