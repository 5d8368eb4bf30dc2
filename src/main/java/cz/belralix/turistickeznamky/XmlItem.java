package cz.belralix.turistickeznamky;

/**
 * One item of the backup XML. Text values go into attributes through xmlEscapeString and come
 * back through xmlUnescapeString.
 */
public abstract class XmlItem {

    /**
     * One element of the item, without a line ending.
     */
    public abstract String toXML();

    /**
     * For an attribute value in double quotes. Line breaks and tabs become character references,
     * because a parser turns them into spaces inside an attribute.
     */
    public static String xmlEscapeString(String s) {
        if (s == null) return "";

        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                case '\n':
                    sb.append("&#10;");
                    break;
                case '\r':
                    sb.append("&#13;");
                    break;
                case '\t':
                    sb.append("&#9;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reverses xmlEscapeString in one pass, so "&amp;lt;" gives "&lt;". An '&' that starts no
     * known reference stays as it is, so a value the parser has already decoded comes through
     * unchanged unless its text itself holds a reference such as "&amp;".
     */
    public static String xmlUnescapeString(String s) {
        if (s == null) return "";

        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int konec = (c == '&') ? s.indexOf(';', i) : -1;
            if (konec > i + 1) {
                String ref = s.substring(i + 1, konec);
                int znak = -1;
                switch (ref) {
                    case "amp":
                        znak = '&';
                        break;
                    case "lt":
                        znak = '<';
                        break;
                    case "gt":
                        znak = '>';
                        break;
                    case "quot":
                        znak = '"';
                        break;
                    case "apos":
                        znak = '\'';
                        break;
                    default:
                        if (ref.startsWith("#")) {
                            try {
                                znak = (ref.startsWith("#x") || ref.startsWith("#X"))
                                        ? Integer.parseInt(ref.substring(2), 16)
                                        : Integer.parseInt(ref.substring(1));
                            } catch (NumberFormatException e) {
                                znak = -1;
                            }
                            if (!Character.isValidCodePoint(znak)) znak = -1;
                        }
                }
                if (znak >= 0) {
                    sb.appendCodePoint(znak);
                    i = konec + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}
