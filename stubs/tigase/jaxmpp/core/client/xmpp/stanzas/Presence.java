package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;

/**
 * Replacement of the outside IM client library: called members only.
 */
public class Presence extends Stanza {

    Presence() {
        super("presence");
    }

    public static Presence create() throws JaxmppException {
        return new Presence();
    }
}
