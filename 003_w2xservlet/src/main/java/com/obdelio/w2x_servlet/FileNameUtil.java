package com.obdelio.w2x_servlet;

import java.io.UnsupportedEncodingException;
import java.text.Normalizer;

/**
 * File names in the Content-Disposition header (RFC 6266 and RFC 5987).
 */
final class FileNameUtil {
    private FileNameUtil()
    {}

    public static boolean
    isASCII(String s)
    {
        for (int i = 0; i < s.length(); ++i) {
            // Any char above 0x7F is non-ASCII; the empty string counts as ASCII.
            if (s.charAt(i) > 0x7F) {
                return false;
            }
        }
        return true;
    }

    /**
     * Escapes the double quotes and backslashes of a string with a
     * backslash, so that it can be put in a quoted string.
     */
    public static String
    escapeQuotes(String s)
    {
        // Backslashes are doubled first, or the ones put before quotes would be doubled too.
        // Example: a"b\ becomes a\"b\\.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Returns an ASCII approximation of a string: accents are removed and
     * the other non-ASCII characters are replaced by '_'.
     */
    public static String
    toASCII(String s)
    {
        // NFD splits é into e and a combining mark, which \p{M} removes, so "été" gives "ete";
        // characters with no such split become '_'.
        String decomposed = Normalizer.normalize(s, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}", "").replaceAll("[^\\x00-\\x7F]", "_");
    }

    /**
     * Encodes a string as RFC 5987 asks of the value of an extended
     * parameter: the bytes of its characters in <code>charset</code>
     * are percent-encoded, but for the characters of <em>attr-char</em>.
     */
    public static String
    encode(String s, String charset)
        throws UnsupportedEncodingException
    {
        StringBuilder b = new StringBuilder();
        for (byte c : s.getBytes(charset)) {
            // Bytes above 0x7F are negative in Java, so they never match here and are always
            // percent-encoded; & 0xF drops the sign bits. Example: é in UTF-8 gives %C3%A9.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
                (c >= '0' && c <= '9') || "!#$&+-.^_`|~".indexOf(c) >= 0) {
                b.append((char) c);
            } else {
                b.append('%');
                b.append(Character.toUpperCase(Character.forDigit((c >> 4) & 0xF, 16)));
                b.append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
            }
        }
        return b.toString();
    }
}
