package tigase.jaxmpp.core.client;

/**
 * Replacement of the outside IM client library: called members only.
 * A full address: bare JID with an optional resource ("local@domain/resource"). The resource of a room
 * occupant is its nickname, which may itself contain '@'.
 */
public class JID {

    private final BareJID bareJid;
    private final String resource;

    private JID(BareJID bareJid, String resource) {
        this.bareJid = bareJid;
        this.resource = resource == null || resource.isEmpty() ? null : resource;
    }

    public static JID jidInstance(String jid) {
        int slash = jid.indexOf('/');
        return new JID(BareJID.bareJIDInstance(jid), slash >= 0 ? jid.substring(slash + 1) : null);
    }

    public static JID jidInstance(BareJID bareJid) {
        return new JID(bareJid, null);
    }

    public static JID jidInstance(BareJID bareJid, String resource) {
        return new JID(bareJid, resource);
    }

    public BareJID getBareJid() {
        return bareJid;
    }

    /** null when there is none */
    public String getResource() {
        return resource;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JID && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return resource == null ? bareJid.toString() : bareJid + "/" + resource;
    }
}
