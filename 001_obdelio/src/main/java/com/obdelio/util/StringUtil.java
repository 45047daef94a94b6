package com.obdelio.util;

import java.util.ArrayList;

/**
 * Helpers for strings.
 */
public final class StringUtil
{
    private StringUtil() {}

    /**
     * Splits a string at each occurrence of <code>separator</code>.
     * Empty parts are kept: "a::b" gives "a", "" and "b".
     */
    public static String[] split(String s, char separator)
    {
        ArrayList<String> parts = new ArrayList<String>();
        int start = 0;
        int end;
        while ((end = s.indexOf(separator, start)) >= 0)
        {
            parts.add(s.substring(start, end));
            start = end + 1;
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[parts.size()]);
    }
}
