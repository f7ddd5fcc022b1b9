package tigase.jaxmpp.core.client.xml;

/**
 * Replacement of the outside IM client library: called members only.
 */
public class ElementFactory {

    private ElementFactory() {
    }

    /** value and xmlns may be null */
    public static Element create(String name, String value, String xmlns) throws XMLException {
        return new Element(name, value, xmlns);
    }
}
