package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;

/**
 * Replacement of the outside IM client library: called members only.
 * A message, presence or iq element with its addressing attributes.
 */
public abstract class Stanza extends Element {

    protected Stanza(String name) {
        super(name, null, null);
    }

    /** The received element as Message, Presence or IQ; null for anything else. */
    public static Stanza wrap(Element element) {
        Stanza stanza;
        switch (element.getName()) {
            case "message":
                stanza = new Message();
                break;
            case "presence":
                stanza = new Presence();
                break;
            case "iq":
                stanza = new IQ();
                break;
            default:
                return null;
        }
        stanza.copyFrom(element);
        return stanza;
    }

    public JID getFrom() throws XMLException {
        String from = getAttribute("from");
        return from == null ? null : JID.jidInstance(from);
    }

    public void setFrom(JID jid) throws XMLException {
        setAttribute("from", jid == null ? null : jid.toString());
    }

    public JID getTo() throws XMLException {
        String to = getAttribute("to");
        return to == null ? null : JID.jidInstance(to);
    }

    public void setTo(JID jid) throws XMLException {
        setAttribute("to", jid == null ? null : jid.toString());
    }

    /** null when the stanza has no (known) type */
    public StanzaType getType() throws XMLException {
        String type = getAttribute("type");
        try {
            return type == null ? null : StanzaType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setType(StanzaType type) throws XMLException {
        setAttribute("type", type == null ? null : type.name());
    }

    /** Text of the first child with this name, null when there is none. */
    protected String getChildValue(String childName) {
        Element child = getFirstChild(childName);
        return child == null ? null : child.getValue();
    }

    /** Replaces the child with this name by one with this text (none when text is null). */
    protected void setChildValue(String childName, String text) throws XMLException {
        Element child = getFirstChild(childName);
        if (child != null) {
            removeChild(child);
        }
        if (text != null) {
            addChild(ElementFactory.create(childName, text, null));
        }
    }
}
