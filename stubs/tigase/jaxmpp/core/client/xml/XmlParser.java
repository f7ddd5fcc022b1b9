/*
 * Parses one element by recursive descent over a single string, with pos as the cursor that
 * element, name, skipSpace and expect all advance; a runtime failure such as running past the end
 * or a missing quote or semicolon comes out of parse as an XMLException naming the cursor
 * position.
 */
package tigase.jaxmpp.core.client.xml;

/**
 * Replacement of the outside IM client library: called members only.
 * Reads one XML element as the relay sends it (elements, attributes, text, the five entities and
 * character references; no comments, CDATA or processing instructions). Used by the connection.
 */
public class XmlParser {

    private final String xml;
    private int pos;

    private XmlParser(String xml) {
        this.xml = xml;
    }

    public static Element parse(String xml) throws XMLException {
        XmlParser parser = new XmlParser(xml);
        try {
            parser.skipSpace();
            return parser.element();
        } catch (RuntimeException e) {
            throw new XMLException("Bad XML at " + parser.pos + ": " + e);
        }
    }

    private Element element() throws XMLException {
        expect('<');
        Element element = new Element(name(), null, null);
        while (true) {
            skipSpace();
            char c = xml.charAt(pos);
            if (c == '/') {
                pos++;
                expect('>');
                return element;
            }
            if (c == '>') {
                pos++;
                break;
            }
            String attName = name();
            skipSpace();
            expect('=');
            skipSpace();
            char quote = xml.charAt(pos++);
            int end = xml.indexOf(quote, pos);
            element.attributes.put(attName, unescape(xml.substring(pos, end)));
            pos = end + 1;
        }
        StringBuilder text = new StringBuilder();
        while (true) {
            if (xml.startsWith("</", pos)) {
                pos += 2;
                name();
                skipSpace();
                expect('>');
                break;
            } else if (xml.charAt(pos) == '<') {
                element.children.add(element());
            } else {
                int end = xml.indexOf('<', pos);
                text.append(unescape(xml.substring(pos, end)));
                pos = end;
            }
        }
        // Whitespace-only text between child elements is dropped, while a childless element keeps
        // even blank text, so <a> </a> gets the value " ".
        if (text.length() > 0 && (element.children.isEmpty() || text.toString().trim().length() > 0)) {
            element.value = text.toString();
        }
        return element;
    }

    private String name() {
        int start = pos;
        while (pos < xml.length()) {
            char c = xml.charAt(pos);
            if (Character.isWhitespace(c) || c == '/' || c == '>' || c == '=') {
                break;
            }
            pos++;
        }
        return xml.substring(start, pos);
    }

    private void skipSpace() {
        while (pos < xml.length() && Character.isWhitespace(xml.charAt(pos))) {
            pos++;
        }
    }

    private void expect(char c) throws XMLException {
        if (xml.charAt(pos) != c) {
            throw new XMLException("Expected '" + c + "' at " + pos);
        }
        pos++;
    }

    private static String unescape(String text) {
        if (text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int semi = c == '&' ? text.indexOf(';', i) : -1;
            if (semi < 0) {
                sb.append(c);
                i++;
                continue;
            }
            String entity = text.substring(i + 1, semi);
            switch (entity) {
                case "amp": sb.append('&'); break;
                case "lt": sb.append('<'); break;
                case "gt": sb.append('>'); break;
                case "quot": sb.append('"'); break;
                case "apos": sb.append('\''); break;
                default:
                    if (entity.startsWith("#x")) {
                        sb.appendCodePoint(Integer.parseInt(entity.substring(2), 16));
                    } else if (entity.startsWith("#")) {
                        sb.appendCodePoint(Integer.parseInt(entity.substring(1)));
                    } else {
                        sb.append('&').append(entity).append(';');
                    }
            }
            i = semi + 1;
        }
        return sb.toString();
    }
}
