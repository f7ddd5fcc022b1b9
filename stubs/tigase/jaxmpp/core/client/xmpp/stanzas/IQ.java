package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;

/**
 * Replacement of the outside IM client library: called members only.
 */
public class IQ extends Stanza {

    IQ() {
        super("iq");
    }

    public static IQ create() throws JaxmppException {
        return new IQ();
    }
}
