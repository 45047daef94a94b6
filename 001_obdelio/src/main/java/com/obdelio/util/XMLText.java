package com.obdelio.util;

/**
 * Helpers for the text of XML documents: name tests and escaping.
 */
public final class XMLText
{
    private XMLText() {}

    /**
     * Tests whether a string is an XML Name (XML 1.0, fifth edition).
     */
    public static boolean isName(String s)
    {
        return isName(s, true);
    }

    /**
     * Tests whether a string is an NCName, that is, a Name without a colon.
     */
    public static boolean isNCName(String s)
    {
        return isName(s, false);
    }

    private static boolean isName(String s, boolean colonAllowed)
    {
        int length = s.length();
        // The empty string is never a name.
        if (length == 0)
            return false;

        for (int i = 0; i < length; )
        {
            // Works on code points, so a character up to 0xEFFFF counts once, and i moves past
            // both of its surrogates.
            int c = s.codePointAt(i);
            // The colon is tested first, because isNameStartChar accepts it. The first character
            // must be a start character; later ones may be either kind. "a-1" is a Name and "-a"
            // is not; "a:b" is a Name but not an NCName.
            if (c == ':' ? !colonAllowed :
                !(isNameStartChar(c) || (i > 0 && isNameChar(c))))
                return false;
            i += Character.charCount(c);
        }
        return true;
    }

    private static boolean isNameStartChar(int c)
    {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
            c == '_' || c == ':' ||
            (c >= 0xC0 && c <= 0xD6) || (c >= 0xD8 && c <= 0xF6) ||
            (c >= 0xF8 && c <= 0x2FF) || (c >= 0x370 && c <= 0x37D) ||
            (c >= 0x37F && c <= 0x1FFF) || (c >= 0x200C && c <= 0x200D) ||
            (c >= 0x2070 && c <= 0x218F) || (c >= 0x2C00 && c <= 0x2FEF) ||
            (c >= 0x3001 && c <= 0xD7FF) || (c >= 0xF900 && c <= 0xFDCF) ||
            (c >= 0xFDF0 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0xEFFFF);
    }

    private static boolean isNameChar(int c)
    {
        // Holds only the characters allowed after the first one that are not start characters,
        // hence the combined test above.
        return (c >= '0' && c <= '9') || c == '-' || c == '.' || c == 0xB7 ||
            (c >= 0x300 && c <= 0x36F) || (c >= 0x203F && c <= 0x2040);
    }

    /**
     * Appends a string to a builder, quoted and escaped so that it can be
     * used as an attribute value.
     */
    public static void quoteXML(String s, StringBuilder builder)
    {
        // Double quotes, so '"' is escaped but the apostrophe needs no escaping.
        builder.append('"');
        escapeXML(s, builder);
        builder.append('"');
    }

    /**
     * Returns a string with its characters &amp;, &lt;, &gt; and &quot;
     * escaped as character entities.
     */
    public static String escapeXML(String s)
    {
        StringBuilder builder = new StringBuilder();
        escapeXML(s, builder);
        return builder.toString();
    }

    /**
     * Works on UTF-16 units; surrogate pairs are copied unchanged. Characters other than the four
     * are copied as they are.
     */
    private static void escapeXML(String s, StringBuilder builder)
    {
        int length = s.length();
        for (int i = 0; i < length; ++i)
        {
            char c = s.charAt(i);
            switch (c)
            {
            case '&': builder.append("&amp;"); break;
            case '<': builder.append("&lt;"); break;
            case '>': builder.append("&gt;"); break;
            case '"': builder.append("&quot;"); break;
            default: builder.append(c); break;
            }
        }
    }
}
