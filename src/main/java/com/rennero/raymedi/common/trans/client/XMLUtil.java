package com.rennero.raymedi.common.trans.client;

public class XMLUtil {
    
    
    /**
     * Escapes the characters in a <code>String</code> so the string is valid
     * XML text.
     * <p>
     * 
     * @param s the string to escape.
     * @return the escaped string.
     */
    public static String escapeXml(String s) {
        StringBuilder sb = new StringBuilder (100);
        XMLUtil.escapeXml (sb, s);
        return sb.toString();
    }

    /**
     * Escapes the characters in a <code>String</code> and appends it to a
     * <code>StringBuilder</code>.
     * <p>
     * 
     * @param sb the buffer to append escaped XML to.
     * @param s the string to escape.
     */
    public static void escapeXml(StringBuilder sb, String s){
        escapeXml (sb, s, false, false, false);
    }
    
    /**
     * Nothing is appended until the first character that needs escaping. The untouched prefix is
     * copied once, then the rest character by character. If nothing changed, s is appended whole.
     * Example: "a<b" gives "a&lt;b".
     */
    public static void escapeXml(StringBuilder sb, String s,
            final boolean skipSpaceEscape, final boolean skipQuoteEscape, final boolean skipDollarEscape) {
        boolean changed = false;
        final int strlen = s.length();
        for (int i = 0; i < strlen; i++) {
            final char c = s.charAt(i);
            final char c_next = i + 1 < strlen ? s.charAt(i+1) : ' ';            
            // Characters below '\n' and the space become hex references, so a space becomes
            // "&#x20;". The newline itself is kept.
            if ((c < '\n' || c == ' ') && !skipSpaceEscape) {    // control char or space
                if (!changed) {
                    sb.append(s.substring(0, i));
                    changed = true;
                }
                sb.append("&#x").append(Integer.toHexString(c)).append(';');
            } else if (c == '<' || c == '>' || c == '"' && !skipQuoteEscape || c == '&') {
                if (!changed) {
                    sb.append(s.substring(0, i));
                    changed = true;
                }
                if (c == '<') {
                    sb.append("&lt;");
                } else if (c == '>') {
                    sb.append("&gt;");
                } else if (c == '"') {
                    sb.append("&quot;");
                } else if (c == '&') {
                    // An '&' followed by '#' is kept, so an existing reference such as "&#x41;"
                    // passes through unchanged.
                    if (c_next != '#') {
                    	sb.append("&amp;");
                    } else {
                    	sb.append(c);
                    }
                }
            } else if (c == '\'' && !skipQuoteEscape) {
                if (!changed) {
                    sb.append(s.substring(0, i));
                    changed = true;
                }
                sb.append("&apos;");
            } else if (c > 0x7F || c == '$' && !skipDollarEscape ) {    // non-ASCII or dollar sign
                if (!changed) {
                    sb.append(s.substring(0, i));
                    changed = true;
                }
                sb.append("&#x").append(Integer.toHexString(c)).append(';');
            } else if (changed) {
                sb.append(c);
            }
        }
        if (!changed) {
            sb.append (s);
        }
        return;      
    }
}
