package tigase.jaxmpp.core.client.exceptions;

/**
 * Replacement of the outside IM client library: called members only.
 * Checked exception of every library call that talks to the relay.
 */
public class JaxmppException extends Exception {

    public JaxmppException(String message) {
        super(message);
    }

    public JaxmppException(String message, Throwable cause) {
        super(message, cause);
    }
}
