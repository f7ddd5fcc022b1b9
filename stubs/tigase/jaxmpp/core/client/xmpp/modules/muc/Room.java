package tigase.jaxmpp.core.client.xmpp.modules.muc;

import java.util.Date;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * Replacement of the outside IM client library: called members only.
 * A group room as one connection sees it.
 */
public class Room {

    public enum State {
        not_joined,
        requested,
        joined
    }

    final BareJID roomJid;
    private final Context context;
    volatile State state = State.not_joined;
    volatile String nickname;
    volatile Date lastMessageDate;

    Room(Context context, BareJID roomJid) {
        this.context = context;
        this.roomJid = roomJid;
    }

    public State getState() {
        return state;
    }

    /**
     * The date of the last message we have of this room: once the relay lets us in, we ask for the
     * room's messages after it (all of them when none is set).
     */
    public void setLastMessageDate(Date date) {
        this.lastMessageDate = date;
    }

    /** Sends a groupchat message (body or subject) to the room. */
    public void sendMessage(Message message) throws JaxmppException {
        message.setTo(JID.jidInstance(roomJid));
        message.setType(StanzaType.groupchat);
        context.getWriter().write(message);
    }
}
