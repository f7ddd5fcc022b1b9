package tigase.jaxmpp.core.client.xmpp.modules.roster;

import java.util.Map;
import java.util.WeakHashMap;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/**
 * Replacement of the outside IM client library: called members only.
 */
public class RosterModule extends XmppModule {

    private static final Map<SessionObject, RosterStore> STORES = new WeakHashMap<>();

    /** The friend list of the connection with this session. */
    public static RosterStore getRosterStore(SessionObject sessionObject) {
        synchronized (STORES) {
            return STORES.get(sessionObject);
        }
    }

    @Override
    protected void onAttach() {
        synchronized (STORES) {
            STORES.put(context.getSessionObject(), new RosterStore(context));
        }
    }

    @Override
    protected boolean process(Stanza stanza) {
        // Roster pushes are ignored in this stub, while the library applies them.
        return false;
    }
}
