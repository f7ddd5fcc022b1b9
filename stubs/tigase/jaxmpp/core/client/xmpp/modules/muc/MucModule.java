package tigase.jaxmpp.core.client.xmpp.modules.muc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * Replacement of the outside IM client library: called members only.
 * Group rooms: join (a new room is made by the first join, with that password; once in, the room's
 * messages since the room's last message date are asked for), leave, invite, kick;
 * hears room messages (body or subject), invitations and the end of our membership (room destroyed by
 * its owner, or we were kicked).
 */
public class MucModule extends XmppModule {

    static final String XMLNS_MUC = "http://jabber.org/protocol/muc";
    static final String XMLNS_MUC_USER = "http://jabber.org/protocol/muc#user";
    static final String XMLNS_MUC_ADMIN = "http://jabber.org/protocol/muc#admin";
    static final String XMLNS_MUC_HISTORY = "http://jabber.org/protocol/muc#history";

    /** Heard for every groupchat message of a room: its from is room@domain/nickname of the sender. */
    public interface MucMessageReceivedHandler {

        void onMucMessageReceived(SessionObject sessionObject, Message message, Room room, String nickname);

        class MucMessageReceivedEvent extends Event<MucMessageReceivedHandler> {

            private final Message message;
            private final Room room;
            private final String nickname;

            public MucMessageReceivedEvent(SessionObject sessionObject, Message message, Room room, String nickname) {
                super(sessionObject);
                this.message = message;
                this.room = room;
                this.nickname = nickname;
            }

            @Override
            protected void dispatch(MucMessageReceivedHandler handler) {
                handler.onMucMessageReceived(sessionObject, message, room, nickname);
            }
        }
    }

    /** Heard when someone invites us into a room; password is the room's password. */
    public interface InvitationReceivedHandler {

        void onInvitationReceived(SessionObject sessionObject, BareJID roomJid, String password);

        class InvitationReceivedEvent extends Event<InvitationReceivedHandler> {

            private final BareJID roomJid;
            private final String password;

            public InvitationReceivedEvent(SessionObject sessionObject, BareJID roomJid, String password) {
                super(sessionObject);
                this.roomJid = roomJid;
                this.password = password;
            }

            @Override
            protected void dispatch(InvitationReceivedHandler handler) {
                handler.onInvitationReceived(sessionObject, roomJid, password);
            }
        }
    }

    /** Heard when we are no longer in a room: it was destroyed by its owner, or we were kicked. */
    public interface RoomClosedHandler {

        void onRoomClosed(SessionObject sessionObject, BareJID roomJid);

        class RoomClosedEvent extends Event<RoomClosedHandler> {

            private final BareJID roomJid;

            public RoomClosedEvent(SessionObject sessionObject, BareJID roomJid) {
                super(sessionObject);
                this.roomJid = roomJid;
            }

            @Override
            protected void dispatch(RoomClosedHandler handler) {
                handler.onRoomClosed(sessionObject, roomJid);
            }
        }
    }

    private final Map<BareJID, Room> rooms = new ConcurrentHashMap<>();

    /** null when this connection never joined the room */
    public Room getRoom(BareJID roomJid) {
        return rooms.get(roomJid);
    }

    public Room join(String roomName, String mucServer, String nickname) throws JaxmppException {
        return join(roomName, mucServer, nickname, null);
    }

    /**
     * Asks to enter the room (state requested until the relay answers: joined, or not_joined when
     * refused). Sends a new request also for a known room.
     */
    public Room join(String roomName, String mucServer, String nickname, String password) throws JaxmppException {
        BareJID roomJid = BareJID.bareJIDInstance(roomName + "@" + mucServer);
        Room room = rooms.get(roomJid);
        if (room == null) {
            room = new Room(context, roomJid);
            rooms.put(roomJid, room);
        }
        room.nickname = nickname;
        room.state = Room.State.requested;
        Presence presence = Presence.create();
        presence.setTo(JID.jidInstance(roomJid, nickname));
        Element x = ElementFactory.create("x", null, XMLNS_MUC);
        if (password != null) {
            x.addChild(ElementFactory.create("password", password, null));
        }
        presence.addChild(x);
        context.getWriter().write(presence);
        return room;
    }

    /** Leaves the room and forgets it; a null room does nothing. */
    public void leave(Room room) throws JaxmppException {
        if (room == null) {
            return;
        }
        rooms.remove(room.roomJid);
        if (room.state != Room.State.not_joined) {
            room.state = Room.State.not_joined;
            Presence presence = Presence.create();
            presence.setTo(JID.jidInstance(room.roomJid, room.nickname));
            presence.setType(StanzaType.unavailable);
            context.getWriter().write(presence);
        }
    }

    /** Asks the room to invite someone; the relay passes the room's password on to the invitee. */
    public void invite(Room room, JID invitee, String reason) throws JaxmppException {
        Message message = Message.create();
        message.setTo(JID.jidInstance(room.roomJid));
        Element x = ElementFactory.create("x", null, XMLNS_MUC_USER);
        Element invite = ElementFactory.create("invite", null, null);
        invite.setAttribute("to", invitee.toString());
        if (reason != null) {
            invite.addChild(ElementFactory.create("reason", reason, null));
        }
        x.addChild(invite);
        message.addChild(x);
        context.getWriter().write(message);
    }

    /** Owner only: removes the member with this nickname from the room; the relay tells the member. */
    public void kick(Room room, String nickname, String reason) throws JaxmppException {
        IQ iq = IQ.create();
        iq.setTo(JID.jidInstance(room.roomJid));
        iq.setType(StanzaType.set);
        Element query = ElementFactory.create("query", null, XMLNS_MUC_ADMIN);
        Element item = ElementFactory.create("item", null, null);
        item.setAttribute("nick", nickname);
        item.setAttribute("role", "none");
        if (reason != null) {
            item.addChild(ElementFactory.create("reason", reason, null));
        }
        query.addChild(item);
        iq.addChild(query);
        context.getWriter().write(iq);
    }

    @Override
    protected boolean process(Stanza stanza) throws JaxmppException {
        if (stanza instanceof Message) {
            Message message = (Message) stanza;
            Element x = mucUser(stanza);
            if (x != null && x.getFirstChild("invite") != null) {
                Element password = x.getFirstChild("password");
                context.getEventBus().fire(new InvitationReceivedHandler.InvitationReceivedEvent(context.getSessionObject(),
                        message.getFrom().getBareJid(), password == null ? null : password.getValue()));
                return true;
            }
            if (message.getType() == StanzaType.groupchat) {
                JID from = message.getFrom();
                context.getEventBus().fire(new MucMessageReceivedHandler.MucMessageReceivedEvent(context.getSessionObject(),
                        message, rooms.get(from.getBareJid()), from.getResource()));
                return true;
            }
            return false;
        }
        if (!(stanza instanceof Presence)) {
            return false;
        }
        Element x = mucUser(stanza);
        JID from = stanza.getFrom();
        Room room = from == null ? null : rooms.get(from.getBareJid());
        if (x == null && (room == null || stanza.getType() != StanzaType.error)) {
            return false;
        }
        if (stanza.getType() == StanzaType.error) {
            // join refused (wrong password, room destroyed)
            if (room != null) {
                room.state = Room.State.not_joined;
            }
        } else if (stanza.getType() == StanzaType.unavailable) {
            if (x.getFirstChild("destroy") != null || hasStatus(x, "307")) {
                if (room != null) {
                    room.state = Room.State.not_joined;
                    rooms.remove(room.roomJid);
                }
                context.getEventBus().fire(new RoomClosedHandler.RoomClosedEvent(context.getSessionObject(), from.getBareJid()));
            }
        } else if (room != null && hasStatus(x, "110") && room.state == Room.State.requested) {
            room.state = Room.State.joined;
            // the messages the room got since the date we have (set by the caller after join)
            IQ iq = IQ.create();
            iq.setTo(JID.jidInstance(room.roomJid));
            iq.setType(StanzaType.get);
            Element query = ElementFactory.create("query", null, XMLNS_MUC_HISTORY);
            if (room.lastMessageDate != null) {
                query.setAttribute("since", String.valueOf(room.lastMessageDate.getTime()));
            }
            iq.addChild(query);
            context.getWriter().write(iq);
        }
        return true;
    }

    @Override
    protected void onDisconnected() {
        for (Room room : rooms.values()) {
            room.state = Room.State.not_joined;
        }
    }

    private static Element mucUser(Stanza stanza) {
        Element x = stanza.getFirstChild("x");
        return x != null && XMLNS_MUC_USER.equals(x.getAttribute("xmlns")) ? x : null;
    }

    private static boolean hasStatus(Element x, String code) {
        Element status = x.getFirstChild("status");
        return status != null && code.equals(status.getAttribute("code"));
    }
}
