package telnolor.jaxmpp.core.client.xmpp.modules.roster;

import telnolor.jaxmpp.core.client.BareJID;
import telnolor.jaxmpp.core.client.Context;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.ElementFactory;
import telnolor.jaxmpp.core.client.xmpp.stanzas.IQ;
import telnolor.jaxmpp.core.client.xmpp.stanzas.StanzaType;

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
