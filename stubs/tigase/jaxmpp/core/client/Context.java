package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.eventbus.EventBus;

/**
 * Replacement of the outside IM client library: called members only.
 * What the modules and the chat manager of one connection share.
 */
public interface Context {

    SessionObject getSessionObject();

    EventBus getEventBus();

    PacketWriter getWriter();
}
