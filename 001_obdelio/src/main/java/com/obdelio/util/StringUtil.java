package com.obdelio.util;

import java.util.ArrayList;

/**
 * Helpers for strings.
 */
public final class StringUtil
{
    private StringUtil() {}

    /**
     * List of strings of size <code>0</code> used as <code>return</code>
     * value.
     */
    public static final String[] EMPTY_LIST = StringList.EMPTY_LIST;

    /**
     * Splits a string at each occurrence of <code>separator</code>.
     * Empty parts are kept: "a::b" gives "a", "" and "b".
     */
    public static String[] split(String s, char separator)
    {
        ArrayList<String> parts = new ArrayList<String>();
        int start = 0;
        int end;
        // Each separator ends one part, so ":a:" gives "", "a" and "", and "" gives one empty
        // string.
        while ((end = s.indexOf(separator, start)) >= 0)
        {
            parts.add(s.substring(start, end));
            start = end + 1;
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Splits a string at white space. Leading and trailing white space is
     * ignored.
     */
    public static String[] split(String s)
    {
        s = s.trim();
        // Trimmed first, so there is no leading empty part. "" gives EMPTY_LIST where String.split
        // would give {""}.
        return (s.length() == 0) ? EMPTY_LIST : s.split("\\s+");
    }

    /**
     * Returns the strings of <code>list</code> separated by
     * <code>separator</code>.
     */
    public static String join(String separator, String[] list)
    {
        // Null entries are written as "null".
        return String.join(separator, list);
    }

    /**
     * Replaces each occurrence of <code>oldText</code>, taken literally, by
     * <code>newText</code>.
     */
    public static String replaceAll(String s, String oldText, String newText)
    {
        // String.replace is literal, unlike String.replaceAll, which takes a regex.
        return s.replace(oldText, newText);
    }
}
