package tigase.jaxmpp.core.client.xmpp.modules.chat;

import java.util.List;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;

/**
 * Replacement of the outside IM client library: called members only.
 * Keeps the one-to-one chats of a connection; MessageModule sets the context when it is registered and
 * asks it for the chat of every received chat message.
 */
public abstract class AbstractChatManager {

    protected Context context;

    protected AbstractChatManager() {
    }

    public abstract boolean close(Chat chat) throws JaxmppException;

    public abstract Chat createChat(JID jid, String threadId) throws JaxmppException;

    /** null when there is no chat with this peer and thread */
    public abstract Chat getChat(JID jid, String threadId);

    public abstract List<Chat> getChats();

    public abstract boolean isChatOpenFor(BareJID jid);
}
