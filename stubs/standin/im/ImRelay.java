package standin.im;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.ImAuth;
import standin.Rooms;

/**
 * Stand-in server: IM relay. Speaks the wire format of the client library replacement
 * (tigase.jaxmpp): frames of a 4-byte big-endian length and UTF-8 XML; the first frame is
 * {@code <auth jid= key= resource=/>}, checked through {@link ImAuth} and answered {@code <success/>} or
 * {@code <failure/>}. After the client's initial {@code <presence/>} the session is online and receives
 * what was kept for it while the user was offline.
 * <ul>
 * <li>chat messages go to every online session of the addressed bare JID, or are kept until its next
 * login; {@code from} is stamped with the sender's full JID, everything else (e.g. the messageType
 * child) stays as sent;</li>
 * <li>subscribe / subscribed / unsubscribe / unsubscribed presences are passed on with bare from and to
 * (kept while offline); a roster removal sends unsubscribe and unsubscribed to the removed contact;</li>
 * <li>rooms live in {@link Rooms}: the first join creates the room (owner = joiner, secret = the join's
 * password); a later join needs that password (a room member may join without one). Membership
 * itself (Rooms.Room.members) is kept by the HTTP API (add, exit) and by kick: only members may send
 * groupchat messages (body or subject; a subject renames the room) and invitations, and groupchat
 * messages go to every occupant that is a member, the sender included, addressed to full JIDs and from
 * room/nickname; a mediated invitation reaches the invitee with the room's password (kept while
 * offline); the owner may kick a member (who is told, also later when offline) and destroy the room
 * (every occupant and member but the owner is told; it cannot be joined again).</li>
 * <li>each room keeps its messages with a body; a member that joined asks with
 * {@code <iq type="get" to=room><query xmlns="http://jabber.org/protocol/muc#history" since=millis/></iq>}
 * and gets, as live groupchat messages, those stamped (messageType timeStamp, else when the relay got
 * them) after since, or all of them without since.</li>
 * </ul>
 * No iq answers.
 */
public class ImRelay {

    private static final String XMLNS_MUC = "http://jabber.org/protocol/muc";
    private static final String XMLNS_MUC_USER = "http://jabber.org/protocol/muc#user";
    private static final String XMLNS_MUC_OWNER = "http://jabber.org/protocol/muc#owner";
    private static final String XMLNS_MUC_ADMIN = "http://jabber.org/protocol/muc#admin";
    private static final String XMLNS_MUC_HISTORY = "http://jabber.org/protocol/muc#history";
    private static final String XMLNS_ROSTER = "jabber:iq:roster";
    private static final int MAX_FRAME = 16 * 1024 * 1024;

    private final int port;
    private final Rooms rooms;
    private final ImAuth auth;

    private ServerSocket serverSocket;
    private Thread acceptor;
    /** every open connection */
    private final Set<Session> sessions = new HashSet<>();
    /** bare JID to its sessions that sent their initial presence */
    private final Map<String, List<Session>> online = new HashMap<>();
    /** bare JID to the stanzas kept for it while it was offline */
    private final Map<String, List<XmlNode>> offline = new HashMap<>();
    /** room JID to its occupants (session to nickname) */
    private final Map<String, Map<Session, String>> occupants = new HashMap<>();
    private final Set<String> destroyed = new HashSet<>();
    /** room JID to its messages, oldest first: their time stamp and the stanza as the occupants got it */
    private final Map<String, List<Map.Entry<Long, XmlNode>>> history = new HashMap<>();

    public ImRelay(int port, Rooms rooms, ImAuth auth) {
        this.port = port;
        this.rooms = rooms;
        this.auth = auth;
    }

    /** Listens on the port (all interfaces) and serves each connection on its own thread. */
    public synchronized void start() throws IOException {
        if (serverSocket != null) {
            return;
        }
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(port));
        serverSocket = server;
        acceptor = new Thread(() -> {
            while (true) {
                Socket socket;
                try {
                    socket = server.accept();
                } catch (IOException e) {
                    return;
                }
                Session session = new Session(socket);
                synchronized (ImRelay.this) {
                    sessions.add(session);
                }
                Thread thread = new Thread(session, "im-relay-session");
                thread.setDaemon(true);
                thread.start();
            }
        }, "im-relay-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Closes the port and every connection; kept messages and rooms stay in memory. */
    public synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
            // the port is free only once the accepting thread has left accept()
            acceptor.join(1000);
        } catch (IOException ignored) {
            // closing anyway
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        serverSocket = null;
        for (Session session : new ArrayList<>(sessions)) {
            session.close();
        }
    }

    private synchronized void handle(Session s, XmlNode stanza) {
        String to = stanza.attr("to");
        String type = stanza.attr("type");
        switch (stanza.name) {
            case "message":
                XmlNode x = stanza.child("x", XMLNS_MUC_USER);
                if (to == null) {
                    return;
                }
                if (x != null && x.child("invite") != null) {
                    invite(s, bare(to), x);
                } else if ("groupchat".equals(type)) {
                    groupchat(s, bare(to), stanza);
                } else {
                    deliver(bare(to), stanza.copy().attr("from", s.full), true);
                }
                break;
            case "presence":
                presence(s, stanza, to, type);
                break;
            case "iq":
                XmlNode query = stanza.child("query");
                if (query != null && "get".equals(type) && XMLNS_MUC_HISTORY.equals(query.attr("xmlns")) && to != null) {
                    history(s, bare(to), query.attr("since"));
                }
                // No iq gets an answer here, neither a result nor an error. An XMPP server replies
                // to every iq of type get or set.
                if (query == null || !"set".equals(type)) {
                    return;
                }
                String xmlns = query.attr("xmlns");
                if (XMLNS_ROSTER.equals(xmlns)) {
                    for (XmlNode item : query.children) {
                        if ("remove".equals(item.attr("subscription")) && item.attr("jid") != null) {
                            String contact = bare(item.attr("jid"));
                            deliver(contact, subscription(s.bare, contact, "unsubscribe"), true);
                            deliver(contact, subscription(s.bare, contact, "unsubscribed"), true);
                        }
                    }
                } else if (XMLNS_MUC_OWNER.equals(xmlns) && query.child("destroy") != null && to != null) {
                    destroy(s, bare(to));
                } else if (XMLNS_MUC_ADMIN.equals(xmlns) && to != null) {
                    for (XmlNode item : query.children) {
                        if ("none".equals(item.attr("role")) && item.attr("nick") != null) {
                            kick(s, bare(to), item.attr("nick"));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void presence(Session s, XmlNode stanza, String to, String type) {
        if (to == null) {
            // Initial presence only marks the session online and hands it what was kept. It is not
            // broadcast to the user's contacts, unlike an XMPP server, which sends it to every
            // contact subscribed to the user's presence.
            if (type == null) {
                // initial presence: online from now on, gets what was kept
                List<Session> list = online.computeIfAbsent(s.bare, k -> new ArrayList<>());
                if (!list.contains(s)) {
                    list.add(s);
                }
                List<XmlNode> kept = offline.remove(s.bare);
                if (kept != null) {
                    for (XmlNode node : kept) {
                        s.send(node);
                    }
                }
            } else if ("unavailable".equals(type)) {
                goOffline(s);
            }
            return;
        }
        if ("subscribe".equals(type) || "subscribed".equals(type) || "unsubscribe".equals(type) || "unsubscribed".equals(type)) {
            deliver(bare(to), subscription(s.bare, bare(to), type), true);
            return;
        }
        String roomJid = bare(to);
        if ("unavailable".equals(type)) {
            Map<Session, String> occ = occupants.get(roomJid);
            if (occ != null) {
                occ.remove(s);
            }
            return;
        }
        XmlNode x = stanza.child("x", XMLNS_MUC);
        if (type == null && x != null) {
            join(s, roomJid, resource(to), x.childText("password"));
        }
    }

    private void join(Session s, String roomJid, String nick, String password) {
        Rooms.Room room = rooms.get(roomJid);
        boolean allowed;
        if (destroyed.contains(roomJid) || nick == null) {
            allowed = false;
        } else if (room == null) {
            room = rooms.getOrCreate(roomJid, s.bare, password);
            allowed = true;
        } else {
            allowed = room.secret == null || room.secret.equals(password)
                    || (password == null && room.members.contains(s.bare));
        }
        String occupantJid = roomJid + "/" + (nick == null ? "" : nick);
        if (!allowed) {
            XmlNode error = new XmlNode("presence").attr("type", "error").attr("from", occupantJid).attr("to", s.full);
            error.add(new XmlNode("error").attr("type", "auth"))
                    .add(new XmlNode("not-authorized").attr("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas"));
            s.send(error);
            return;
        }
        occupants.computeIfAbsent(roomJid, k -> new HashMap<>()).put(s, nick);
        XmlNode self = new XmlNode("presence").attr("from", occupantJid).attr("to", s.full);
        XmlNode x = self.add(new XmlNode("x").attr("xmlns", XMLNS_MUC_USER));
        x.add(new XmlNode("item").attr("affiliation", s.bare.equals(room.owner) ? "owner" : "member").attr("role", "participant"));
        x.add(new XmlNode("status").attr("code", "110"));
        // The joiner only gets its own presence here. An XEP-0045 room also sends the joiner the
        // presence of every other occupant, and tells the other occupants about the newcomer.
        s.send(self);
    }

    private void groupchat(Session s, String roomJid, XmlNode stanza) {
        Rooms.Room room = rooms.get(roomJid);
        if (room == null || !room.members.contains(s.bare)) {
            return;
        }
        Map<Session, String> occ = occupants.computeIfAbsent(roomJid, k -> new HashMap<>());
        String nick = occ.containsKey(s) ? occ.get(s) : s.bare;
        String subject = stanza.childText("subject");
        if (subject != null) {
            room.subject = subject;
        }
        if (stanza.childText("body") != null) {
            XmlNode type = stanza.child("messageType");
            String stamp = type == null ? null : type.attr("timeStamp");
            long time = stamp != null && stamp.matches("\\d{1,18}") ? Long.parseLong(stamp) : System.currentTimeMillis();
            history.computeIfAbsent(roomJid, k -> new ArrayList<>())
                    .add(new AbstractMap.SimpleEntry<>(time, stanza.copy().attr("from", roomJid + "/" + nick)));
        }
        Iterator<Map.Entry<Session, String>> it = occ.entrySet().iterator();
        while (it.hasNext()) {
            Session occupant = it.next().getKey();
            if (room.members.contains(occupant.bare)) {
                occupant.send(stanza.copy().attr("from", roomJid + "/" + nick).attr("to", occupant.full));
            } else {
                // left the group (HTTP) or never added to it
                it.remove();
            }
        }
    }

    /** Sends an occupant that is a member the room's messages stamped after since (all without since). */
    private void history(Session s, String roomJid, String since) {
        Rooms.Room room = rooms.get(roomJid);
        Map<Session, String> occ = occupants.get(roomJid);
        if (room == null || !room.members.contains(s.bare) || occ == null || !occ.containsKey(s)) {
            return;
        }
        long after = since == null ? Long.MIN_VALUE : Long.parseLong(since);
        for (Map.Entry<Long, XmlNode> message : history.getOrDefault(roomJid, new ArrayList<>())) {
            if (message.getKey() > after) {
                s.send(message.getValue().copy().attr("to", s.full));
            }
        }
    }

    private void invite(Session s, String roomJid, XmlNode x) {
        Rooms.Room room = rooms.get(roomJid);
        if (room == null || !room.members.contains(s.bare)) {
            return;
        }
        for (XmlNode invite : x.children) {
            if (!"invite".equals(invite.name) || invite.attr("to") == null) {
                continue;
            }
            String invitee = bare(invite.attr("to"));
            XmlNode message = new XmlNode("message").attr("from", roomJid).attr("to", invitee);
            XmlNode userX = message.add(new XmlNode("x").attr("xmlns", XMLNS_MUC_USER));
            XmlNode relayed = userX.add(new XmlNode("invite").attr("from", s.bare));
            if (invite.child("reason") != null) {
                relayed.add(invite.child("reason").copy());
            }
            if (room.secret != null) {
                userX.add(new XmlNode("password").text(room.secret));
            }
            deliver(invitee, message, true);
        }
    }

    private void kick(Session s, String roomJid, String nick) {
        Rooms.Room room = rooms.get(roomJid);
        if (room == null || !s.bare.equals(room.owner)) {
            return;
        }
        // nicknames are the members' bare JIDs
        String kicked = bare(nick);
        room.members.remove(kicked);
        room.nicknames.remove(kicked);
        Map<Session, String> occ = occupants.get(roomJid);
        if (occ != null) {
            Iterator<Map.Entry<Session, String>> it = occ.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Session, String> occupant = it.next();
                if (occupant.getKey().bare.equals(kicked) || occupant.getValue().equals(nick)) {
                    it.remove();
                }
            }
        }
        XmlNode presence = new XmlNode("presence").attr("type", "unavailable").attr("from", roomJid + "/" + nick).attr("to", kicked);
        XmlNode x = presence.add(new XmlNode("x").attr("xmlns", XMLNS_MUC_USER));
        x.add(new XmlNode("item").attr("affiliation", "none").attr("role", "none"));
        x.add(new XmlNode("status").attr("code", "307"));
        deliver(kicked, presence, true);
    }

    private void destroy(Session s, String roomJid) {
        Rooms.Room room = rooms.get(roomJid);
        if (room == null || !s.bare.equals(room.owner)) {
            return;
        }
        rooms.remove(roomJid);
        destroyed.add(roomJid);
        history.remove(roomJid);
        Set<String> told = new HashSet<>();
        told.add(s.bare);
        Map<Session, String> occ = occupants.remove(roomJid);
        if (occ != null) {
            for (Map.Entry<Session, String> occupant : occ.entrySet()) {
                Session session = occupant.getKey();
                if (!session.bare.equals(s.bare)) {
                    session.send(destroyed(roomJid, occupant.getValue(), session.full));
                    told.add(session.bare);
                }
            }
        }
        for (String member : room.members) {
            if (!told.contains(member)) {
                deliver(member, destroyed(roomJid, member, member), true);
            }
        }
    }

    private static XmlNode destroyed(String roomJid, String nick, String to) {
        XmlNode presence = new XmlNode("presence").attr("type", "unavailable").attr("from", roomJid + "/" + nick).attr("to", to);
        XmlNode x = presence.add(new XmlNode("x").attr("xmlns", XMLNS_MUC_USER));
        x.add(new XmlNode("item").attr("affiliation", "none").attr("role", "none"));
        x.add(new XmlNode("destroy"));
        return presence;
    }

    private static XmlNode subscription(String from, String to, String type) {
        return new XmlNode("presence").attr("from", from).attr("to", to).attr("type", type);
    }

    /** Sends to every online session of the bare JID; with none, keeps it when keep is true. */
    private void deliver(String bareJid, XmlNode stanza, boolean keep) {
        List<Session> list = online.get(bareJid);
        if (list == null || list.isEmpty()) {
            if (keep) {
                offline.computeIfAbsent(bareJid, k -> new ArrayList<>()).add(stanza);
            }
            return;
        }
        for (Session session : list) {
            session.send(stanza);
        }
    }

    private void goOffline(Session s) {
        List<Session> list = online.get(s.bare);
        if (list != null) {
            list.remove(s);
            if (list.isEmpty()) {
                online.remove(s.bare);
            }
        }
    }

    private synchronized void closed(Session s) {
        sessions.remove(s);
        if (s.bare == null) {
            return;
        }
        goOffline(s);
        for (Map<Session, String> occ : occupants.values()) {
            occ.remove(s);
        }
    }

    private static String bare(String jid) {
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }

    /** the part after the first '/', or null */
    private static String resource(String jid) {
        int slash = jid.indexOf('/');
        return slash >= 0 && slash < jid.length() - 1 ? jid.substring(slash + 1) : null;
    }

    /** One client connection. */
    private final class Session implements Runnable {

        private final Socket socket;
        private volatile DataOutputStream out;
        /** set once authenticated */
        volatile String bare;
        volatile String full;

        Session(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                XmlNode login = XmlNode.parse(readFrame(in));
                String jid = login.attr("jid");
                if (!"auth".equals(login.name) || jid == null || !auth.check(bare(jid), login.attr("key"))) {
                    System.out.println("[im] login refused: " + jid);
                    send(new XmlNode("failure"));
                    return;
                }
                String resource = login.attr("resource") == null ? "relay" : login.attr("resource");
                full = bare(jid) + "/" + resource;
                bare = bare(jid);
                send(new XmlNode("success").attr("jid", full));
                while (true) {
                    String xml = readFrame(in);
                    try {
                        handle(this, XmlNode.parse(xml));
                    } catch (RuntimeException e) {
                        System.out.println("[im] cannot handle " + xml + ": " + e);
                    }
                }
            } catch (SocketException e) {
                // closed
            } catch (IOException | RuntimeException e) {
                if (!(e instanceof java.io.EOFException)) {
                    System.out.println("[im] session " + full + " ended: " + e);
                }
            } finally {
                close();
                closed(this);
            }
        }

        void send(XmlNode stanza) {
            byte[] bytes = stanza.toXml().getBytes(StandardCharsets.UTF_8);
            synchronized (this) {
                if (out == null) {
                    return;
                }
                try {
                    out.writeInt(bytes.length);
                    out.write(bytes);
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed anyway
            }
        }

        private String readFrame(DataInputStream in) throws IOException {
            int length = in.readInt();
            if (length < 0 || length > MAX_FRAME) {
                throw new IOException("bad frame length " + length);
            }
            byte[] bytes = new byte[length];
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
