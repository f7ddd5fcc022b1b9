package tigase.jaxmpp.core.client.xmpp.modules.chat;

import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.JID;

/**
 * Replacement of the outside IM client library: called members only.
 * A one-to-one conversation as the chat manager keeps it.
 */
public class Chat {

    private final long id;
    private JID jid;
    private String threadId;

    /**
     * Context ignored, unlike the library's Chat.
     */
    public Chat(long id, Context context) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setJid(JID jid) {
        this.jid = jid;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }
}
