package tigase.jaxmpp.core.client.eventbus;

import tigase.jaxmpp.core.client.SessionObject;

/**
 * Replacement of the outside IM client library: called members only.
 * Something that happened on a connection; H is the handler interface that hears it.
 */
public abstract class Event<H> {

    protected final SessionObject sessionObject;

    protected Event(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    /** Calls the handler's method for this event. */
    protected abstract void dispatch(H handler) throws Exception;
}
