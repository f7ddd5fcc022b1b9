/*
 * Chat manager that keeps chats in storage behind a ChatProvider instead of in memory. Each lookup
 * reads provider cursors and turns every row into a Chat built from its _id, jid, thread_id and
 * resource columns. Creating and closing a chat also fire the matching MessageModule events on the
 * context's event bus, so listeners see chats that are stored.
 */
package org.tigase.messenger.jaxmpp.android.chat;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.chat.AbstractChatManager;
import tigase.jaxmpp.core.client.xmpp.modules.chat.Chat;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;

public class AndroidChatManager extends AbstractChatManager {

  private ChatProvider provider;

  public AndroidChatManager(ChatProvider provider) {
    this.provider = provider;
  }

  @Override
  public boolean close(Chat chat) throws JaxmppException {
    // The closed event fires only when the provider reports that it actually closed the chat, so a
    // chat that is missing or already closed stays silent.
    boolean closed = provider.close(context.getSessionObject(), chat.getId());
    if (closed) {
      context.getEventBus()
          .fire(new MessageModule.ChatClosedHandler.ChatClosedEvent(context.getSessionObject(), chat));
    }
    return closed;
  }

  @Override
  public Chat createChat(JID jid, String thread) throws JaxmppException {
    SessionObject sessionObject = context.getSessionObject();
    // The provider's row id becomes the Chat id, which ties the in-memory object to its stored
    // row.
    long rowId = this.provider.createChat(sessionObject, jid, thread);

    Chat chat = new Chat(rowId, context);
    chat.setJid(jid);
    chat.setThreadId(thread);

    context.getEventBus().fire(new MessageModule.ChatCreatedHandler.ChatCreatedEvent(context.getSessionObject(), chat, null));

    return chat;
  }

  /**
   * An empty or null resource gives a bare JID; otherwise the resource is attached to the full
   * JID.
   */
  private Chat createChat(Cursor cursor) {
    long _id = cursor.getLong(cursor.getColumnIndex("_id"));
    Chat chat = new Chat(_id, context);
    BareJID jid = BareJID.bareJIDInstance(cursor.getString(cursor.getColumnIndex("jid")));
    chat.setThreadId(cursor.getString(cursor.getColumnIndex("thread_id")));
    String res = cursor.getString(cursor.getColumnIndex("resource"));
    if (res == null || res.isEmpty()) {
      chat.setJid(JID.jidInstance(jid));
    } else {
      chat.setJid(JID.jidInstance(jid, res));
    }
    return chat;
  }

  @Override
  public Chat getChat(final JID jid, final String thread) {
    Cursor cursor = provider.getChat(context.getSessionObject(), jid, thread);
    try {
      // Only the first matching row is used; the cursor is closed in the finally block on every
      // path, including the early return.
      if (cursor.moveToNext()) {
        return createChat(cursor);
      } else {
        return null;
      }
    }
    finally {
      if (cursor != null)
        cursor.close();
    }
  }

  public Chat getChat(int id) {
    Cursor cursor = provider.getChat(context.getSessionObject(), id);
    try {
      if (cursor.moveToNext()) {
        return createChat(cursor);
      } else {
        return null;
      }
    }
    finally {
      if (cursor != null)
        cursor.close();
    }
  }

  @Override
  public List<Chat> getChats() {
    List<Chat> chats = new ArrayList<Chat>();
    Cursor cursor = provider.getChats(context.getSessionObject());
    try {
      while (cursor.moveToNext()) {
        chats.add(createChat(cursor));
      }
    }
    finally {
      if (cursor != null)
        cursor.close();
    }
    return chats;
  }

  @Override
  public boolean isChatOpenFor(BareJID jid) {
    return provider.isChatOpenFor(context.getSessionObject(), jid);
  }

}
