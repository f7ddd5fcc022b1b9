package tigase.jaxmpp.core.client.xmpp.modules.roster;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * Replacement of the outside IM client library: called members only.
 * The friend list on the relay.
 */
public class RosterStore {

    private final Context context;

    RosterStore(Context context) {
        this.context = context;
    }

    /** Removes the friend; the relay sends them unsubscribe and unsubscribed. */
    public void remove(BareJID jid) throws JaxmppException {
        IQ iq = IQ.create();
        iq.setType(StanzaType.set);
        Element query = ElementFactory.create("query", null, "jabber:iq:roster");
        Element item = ElementFactory.create("item", null, null);
        item.setAttribute("jid", jid.toString());
        item.setAttribute("subscription", "remove");
        query.addChild(item);
        iq.addChild(query);
        context.getWriter().write(iq);
    }
}
