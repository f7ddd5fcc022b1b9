/*
 * Builds empty message stanzas; body and subject are read and replaced as named child elements.
 */
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.XMLException;

/**
 * Replacement of the outside IM client library: called members only.
 */
public class Message extends Stanza {

    Message() {
        super("message");
    }

    public static Message create() throws JaxmppException {
        return new Message();
    }

    public static Message createMessage() throws JaxmppException {
        return new Message();
    }

    public String getBody() throws XMLException {
        return getChildValue("body");
    }

    public void setBody(String body) throws XMLException {
        setChildValue("body", body);
    }

    public String getSubject() throws XMLException {
        return getChildValue("subject");
    }

    public void setSubject(String subject) throws XMLException {
        setChildValue("subject", subject);
    }
}
