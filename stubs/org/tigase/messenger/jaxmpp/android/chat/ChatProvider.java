package org.tigase.messenger.jaxmpp.android.chat;

import android.database.Cursor;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;

/**
 * Replacement of the outside messenger's chat store: called members only.
 * Where AndroidChatManager keeps its one-to-one chats. Cursors have the columns _id (long), jid (bare
 * JID), thread_id and resource (null or empty for a bare JID).
 */
public interface ChatProvider {

    /** @return true when the chat existed and is now closed */
    boolean close(SessionObject sessionObject, long chatId);

    /** @return the new chat's row id */
    long createChat(SessionObject sessionObject, JID jid, String threadId) throws JaxmppException;

    /** The chats with this peer (bare JID) and thread. */
    Cursor getChat(SessionObject sessionObject, JID jid, String threadId);

    Cursor getChat(SessionObject sessionObject, long chatId);

    Cursor getChats(SessionObject sessionObject);

    boolean isChatOpenFor(SessionObject sessionObject, BareJID jid);
}
