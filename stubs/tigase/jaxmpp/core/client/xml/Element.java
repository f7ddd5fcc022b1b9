package tigase.jaxmpp.core.client.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement of the outside IM client library: called members only.
 * An XML element: name, attributes (the namespace is the "xmlns" attribute), text value and children.
 */
public class Element {

    protected String name;
    protected String value;
    protected final Map<String, String> attributes = new LinkedHashMap<>();
    protected final List<Element> children = new ArrayList<>();

    protected Element(String name, String value, String xmlns) {
        this.name = name;
        this.value = value;
        if (xmlns != null) {
            attributes.put("xmlns", xmlns);
        }
    }

    public String getName() {
        return name;
    }

    /** The text of the element, null when it has none. */
    public String getValue() {
        return value;
    }

    public String getAttribute(String attName) {
        return attributes.get(attName);
    }

    /** A null value removes the attribute. */
    public void setAttribute(String attName, String attValue) throws XMLException {
        if (attValue == null) {
            attributes.remove(attName);
        } else {
            attributes.put(attName, attValue);
        }
    }

    public void setAttributes(Map<String, String> attrs) throws XMLException {
        for (Map.Entry<String, String> entry : attrs.entrySet()) {
            setAttribute(entry.getKey(), entry.getValue());
        }
    }

    public Element addChild(Element child) throws XMLException {
        children.add(child);
        return child;
    }

    public void removeChild(Element child) throws XMLException {
        children.remove(child);
    }

    /** The first child with this name, null when there is none. */
    public Element getFirstChild(String childName) {
        for (Element child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    /** Takes over name, value, attributes and children of another element. */
    protected void copyFrom(Element other) {
        name = other.name;
        value = other.value;
        attributes.putAll(other.attributes);
        children.addAll(other.children);
    }

    /** The element as XML text. */
    public String getAsString() {
        StringBuilder sb = new StringBuilder();
        write(sb);
        return sb.toString();
    }

    private void write(StringBuilder sb) {
        sb.append('<').append(name);
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            sb.append(' ').append(entry.getKey()).append("=\"").append(escape(entry.getValue())).append('"');
        }
        if (value == null && children.isEmpty()) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        if (value != null) {
            sb.append(escape(value));
        }
        for (Element child : children) {
            child.write(sb);
        }
        sb.append("</").append(name).append('>');
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
