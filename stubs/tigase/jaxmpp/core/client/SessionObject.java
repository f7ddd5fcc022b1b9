package tigase.jaxmpp.core.client;

/**
 * Replacement of the outside IM client library: called members only.
 * Identifies one connection (one account); passed to handlers and chat stores.
 */
public class SessionObject {

    SessionObject() {
    }
}
