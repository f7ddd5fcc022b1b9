package tigase.jaxmpp.core.client.xmpp.modules.presence;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * Replacement of the outside IM client library: called members only.
 * Friend requests: hears the subscription presences others send (from and to are bare JIDs). The app
 * sends its own as Presence stanzas through the writer.
 */
public class PresenceModule extends XmppModule {

    /** Heard for a received presence of type subscribe, subscribed, unsubscribe or unsubscribed. */
    public interface SubscriptionHandler {

        void onSubscription(SessionObject sessionObject, Presence presence);

        class SubscriptionEvent extends Event<SubscriptionHandler> {

            private final Presence presence;

            public SubscriptionEvent(SessionObject sessionObject, Presence presence) {
                super(sessionObject);
                this.presence = presence;
            }

            @Override
            protected void dispatch(SubscriptionHandler handler) {
                handler.onSubscription(sessionObject, presence);
            }
        }
    }

    @Override
    protected boolean process(Stanza stanza) throws JaxmppException {
        if (!(stanza instanceof Presence)) {
            return false;
        }
        StanzaType type = stanza.getType();
        // Only subscription types fire an event in this stub, while the library's presence module
        // also tracks other presences.
        if (type == StanzaType.subscribe || type == StanzaType.subscribed
                || type == StanzaType.unsubscribe || type == StanzaType.unsubscribed) {
            context.getEventBus().fire(new SubscriptionHandler.SubscriptionEvent(context.getSessionObject(), (Presence) stanza));
        }
        return true;
    }
}
