package standin.im;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: IM relay. An XML element of a relayed stanza (name, attributes, text, children),
 * read from and written to the relay's frames.
 */
final class XmlNode {

    final String name;
    final Map<String, String> attrs = new LinkedHashMap<>();
    final List<XmlNode> children = new ArrayList<>();
    String text;

    XmlNode(String name) {
        this.name = name;
    }

    String attr(String key) {
        return attrs.get(key);
    }

    /** Sets (or, for null, removes) an attribute; returns this. */
    XmlNode attr(String key, String value) {
        if (value == null) {
            attrs.remove(key);
        } else {
            attrs.put(key, value);
        }
        return this;
    }

    XmlNode child(String childName) {
        for (XmlNode child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    /** The child with this name and xmlns attribute, or null. */
    XmlNode child(String childName, String xmlns) {
        for (XmlNode child : children) {
            if (child.name.equals(childName) && xmlns.equals(child.attr("xmlns"))) {
                return child;
            }
        }
        return null;
    }

    /** Adds the child and returns it. */
    XmlNode add(XmlNode child) {
        children.add(child);
        return child;
    }

    XmlNode text(String value) {
        text = value;
        return this;
    }

    String childText(String childName) {
        XmlNode child = child(childName);
        return child == null ? null : child.text;
    }

    XmlNode copy() {
        XmlNode copy = new XmlNode(name);
        copy.attrs.putAll(attrs);
        copy.text = text;
        for (XmlNode child : children) {
            copy.children.add(child.copy());
        }
        return copy;
    }

    String toXml() {
        StringBuilder sb = new StringBuilder();
        write(sb);
        return sb.toString();
    }

    private void write(StringBuilder sb) {
        sb.append('<').append(name);
        for (Map.Entry<String, String> entry : attrs.entrySet()) {
            sb.append(' ').append(entry.getKey()).append("=\"").append(escape(entry.getValue())).append('"');
        }
        if (text == null && children.isEmpty()) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        if (text != null) {
            sb.append(escape(text));
        }
        for (XmlNode child : children) {
            child.write(sb);
        }
        sb.append("</").append(name).append('>');
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** Reads one element (no comments, CDATA or processing instructions). */
    static XmlNode parse(String xml) {
        int[] pos = {0};
        skipSpace(xml, pos);
        return element(xml, pos);
    }

    private static XmlNode element(String xml, int[] pos) {
        expect(xml, pos, '<');
        XmlNode node = new XmlNode(name(xml, pos));
        while (true) {
            skipSpace(xml, pos);
            char c = xml.charAt(pos[0]);
            if (c == '/') {
                pos[0]++;
                expect(xml, pos, '>');
                return node;
            }
            if (c == '>') {
                pos[0]++;
                break;
            }
            String key = name(xml, pos);
            skipSpace(xml, pos);
            expect(xml, pos, '=');
            skipSpace(xml, pos);
            char quote = xml.charAt(pos[0]++);
            int end = xml.indexOf(quote, pos[0]);
            node.attrs.put(key, unescape(xml.substring(pos[0], end)));
            pos[0] = end + 1;
        }
        StringBuilder text = new StringBuilder();
        while (true) {
            if (xml.startsWith("</", pos[0])) {
                pos[0] += 2;
                name(xml, pos);
                skipSpace(xml, pos);
                expect(xml, pos, '>');
                break;
            } else if (xml.charAt(pos[0]) == '<') {
                node.children.add(element(xml, pos));
            } else {
                int end = xml.indexOf('<', pos[0]);
                text.append(unescape(xml.substring(pos[0], end)));
                pos[0] = end;
            }
        }
        if (text.length() > 0 && (node.children.isEmpty() || text.toString().trim().length() > 0)) {
            node.text = text.toString();
        }
        return node;
    }

    private static String name(String xml, int[] pos) {
        int start = pos[0];
        while (pos[0] < xml.length()) {
            char c = xml.charAt(pos[0]);
            if (Character.isWhitespace(c) || c == '/' || c == '>' || c == '=') {
                break;
            }
            pos[0]++;
        }
        return xml.substring(start, pos[0]);
    }

    private static void skipSpace(String xml, int[] pos) {
        while (pos[0] < xml.length() && Character.isWhitespace(xml.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static void expect(String xml, int[] pos, char c) {
        if (xml.charAt(pos[0]) != c) {
            throw new IllegalArgumentException("Expected '" + c + "' at " + pos[0]);
        }
        pos[0]++;
    }

    private static String unescape(String value) {
        if (value.indexOf('&') < 0) {
            return value;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < value.length()) {
            char c = value.charAt(i);
            int semi = c == '&' ? value.indexOf(';', i) : -1;
            if (semi < 0) {
                sb.append(c);
                i++;
                continue;
            }
            String entity = value.substring(i + 1, semi);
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
