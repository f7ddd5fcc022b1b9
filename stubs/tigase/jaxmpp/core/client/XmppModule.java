package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/**
 * Replacement of the outside IM client library: called members only.
 * A part of the connection that sends one kind of traffic and handles the received stanzas it knows.
 */
public abstract class XmppModule {

    protected Context context;

    void attach(Context context) {
        this.context = context;
        onAttach();
    }

    /** Called once the context is set. */
    protected void onAttach() {
    }

    /** @return true when this module handled the received stanza */
    protected abstract boolean process(Stanza stanza) throws JaxmppException;

    /** Called when the connection is closed or lost. */
    protected void onDisconnected() {
    }
}
