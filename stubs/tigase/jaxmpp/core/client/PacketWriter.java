package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;

/**
 * Replacement of the outside IM client library: called members only.
 * Sends stanzas to the relay. Never blocks: stanzas are queued and written in order by the connection's
 * own thread, also while a login started with login(false) is still under way.
 */
public interface PacketWriter {

    /** @throws JaxmppException when the connection is neither up nor logging in */
    void write(Element stanza) throws JaxmppException;
}
