package tigase.jaxmpp.core.client.xmpp.stanzas;

/**
 * Replacement of the outside IM client library: called members only.
 * Values of the type attribute of message, presence and iq stanzas.
 */
public enum StanzaType {
    /**
     * This stub has no result value, so getType gives null for an iq result, while the library
     * returns result.
     */
    chat,
    groupchat,
    error,
    get,
    set,
    subscribe,
    subscribed,
    unsubscribe,
    unsubscribed,
    unavailable
}
