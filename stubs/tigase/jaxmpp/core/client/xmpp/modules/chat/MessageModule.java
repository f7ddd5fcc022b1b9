/*
 * Handles only received type chat messages, looking up the chat kept for the sender's JID with a
 * null thread, creating it when none exists, then firing MessageReceivedEvent; any other stanza
 * returns false so later modules can take it.
 */
package tigase.jaxmpp.core.client.xmpp.modules.chat;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * Replacement of the outside IM client library: called members only.
 * One-to-one messages: sends them and hears type chat messages (through the chat manager, which finds or
 * creates the chat, then MessageReceivedEvent).
 */
public class MessageModule extends XmppModule {

    public interface ChatClosedHandler {

        void onChatClosed(SessionObject sessionObject, Chat chat);

        class ChatClosedEvent extends Event<ChatClosedHandler> {

            private final Chat chat;

            public ChatClosedEvent(SessionObject sessionObject, Chat chat) {
                super(sessionObject);
                this.chat = chat;
            }

            @Override
            protected void dispatch(ChatClosedHandler handler) {
                handler.onChatClosed(sessionObject, chat);
            }
        }
    }

    public interface ChatCreatedHandler {

        void onChatCreated(SessionObject sessionObject, Chat chat, Message message);

        class ChatCreatedEvent extends Event<ChatCreatedHandler> {

            private final Chat chat;
            private final Message message;

            public ChatCreatedEvent(SessionObject sessionObject, Chat chat, Message message) {
                super(sessionObject);
                this.chat = chat;
                this.message = message;
            }

            @Override
            protected void dispatch(ChatCreatedHandler handler) {
                handler.onChatCreated(sessionObject, chat, message);
            }
        }
    }

    /** Heard for every received type chat message; from is the sender's full JID. */
    public interface MessageReceivedHandler {

        void onMessageReceived(SessionObject sessionObject, Chat chat, Message message);

        class MessageReceivedEvent extends Event<MessageReceivedHandler> {

            private final Chat chat;
            private final Message message;

            public MessageReceivedEvent(SessionObject sessionObject, Chat chat, Message message) {
                super(sessionObject);
                this.chat = chat;
                this.message = message;
            }

            @Override
            protected void dispatch(MessageReceivedHandler handler) {
                handler.onMessageReceived(sessionObject, chat, message);
            }
        }
    }

    private final AbstractChatManager chatManager;

    public MessageModule(AbstractChatManager chatManager) {
        this.chatManager = chatManager;
    }

    @Override
    protected void onAttach() {
        // The chat manager shares this context, so it only works once registering the module has
        // attached it.
        chatManager.context = context;
    }

    public Message sendMessage(Message message) throws JaxmppException {
        context.getWriter().write(message);
        return message;
    }

    @Override
    protected boolean process(Stanza stanza) throws JaxmppException {
        if (!(stanza instanceof Message) || stanza.getType() != StanzaType.chat) {
            return false;
        }
        Message message = (Message) stanza;
        JID from = message.getFrom();
        // the app sends no thread ids
        Chat chat = chatManager.getChat(from, null);
        if (chat == null) {
            chat = chatManager.createChat(from, null);
        }
        context.getEventBus().fire(new MessageReceivedHandler.MessageReceivedEvent(context.getSessionObject(), chat, message));
        return true;
    }
}
