package tigase.jaxmpp.core.client;

/**
 * Replacement of the outside IM client library: called members only.
 * An address without resource: localpart@domain.
 */
public class BareJID {

    private final String localpart;
    private final String domain;

    BareJID(String localpart, String domain) {
        this.localpart = localpart;
        this.domain = domain;
    }

    /** Reads "local@domain" (a resource after '/' is dropped). */
    public static BareJID bareJIDInstance(String jid) {
        int slash = jid.indexOf('/');
        String bare = slash >= 0 ? jid.substring(0, slash) : jid;
        int at = bare.indexOf('@');
        return at >= 0 ? new BareJID(bare.substring(0, at), bare.substring(at + 1)) : new BareJID(null, bare);
    }

    public String getLocalpart() {
        return localpart;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BareJID && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return localpart == null ? domain : localpart + "@" + domain;
    }
}
