package tigase.jaxmpp.android;

import tigase.jaxmpp.core.client.JaxmppCore;

/**
 * Replacement of the outside IM client library: called members only.
 * The connection object the app holds for an account (see JaxmppCore).
 */
public class Jaxmpp extends JaxmppCore {

    public Jaxmpp() {
        super();
    }
}
