package telnolor.jaxmpp.core.client.xmpp.modules.presence;

import telnolor.jaxmpp.core.client.JID;
import telnolor.jaxmpp.core.client.SessionObject;
import telnolor.jaxmpp.core.client.XmppModule;
import telnolor.jaxmpp.core.client.eventbus.Event;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Presence;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Stanza;
import telnolor.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * Replacement of the outside IM client library: called members only.
 * Friend requests: sends subscribe / subscribed / unsubscribed presences and hears the subscription
 * presences others send (from and to are bare JIDs).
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

    /** Asks jid to become a friend. */
    public void subscribe(JID jid) throws JaxmppException {
        send(jid, StanzaType.subscribe);
    }

    /** Accepts jid's request. */
    public void subscribed(JID jid) throws JaxmppException {
        send(jid, StanzaType.subscribed);
    }

    /** Refuses jid's request. */
    public void unsubscribed(JID jid) throws JaxmppException {
        send(jid, StanzaType.unsubscribed);
    }

    private void send(JID jid, StanzaType type) throws JaxmppException {
        Presence presence = Presence.create();
        presence.setTo(jid);
        presence.setType(type);
        context.getWriter().write(presence);
    }

    @Override
    protected boolean process(Stanza stanza) throws JaxmppException {
        if (!(stanza instanceof Presence)) {
            return false;
        }
        StanzaType type = stanza.getType();
        if (type == StanzaType.subscribe || type == StanzaType.subscribed
                || type == StanzaType.unsubscribe || type == StanzaType.unsubscribed) {
            context.getEventBus().fire(new SubscriptionHandler.SubscriptionEvent(context.getSessionObject(), (Presence) stanza));
        }
        return true;
    }
}
