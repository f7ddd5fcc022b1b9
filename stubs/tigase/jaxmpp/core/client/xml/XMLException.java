package tigase.jaxmpp.core.client.xml;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;

/**
 * Replacement of the outside IM client library: called members only.
 * Thrown when XML cannot be read or built.
 */
public class XMLException extends JaxmppException {

    public XMLException(String message) {
        super(message);
    }
}
