package com.obdelio.util;

/**
 * Helpers for arrays of strings.
 */
public final class StringList
{
    private StringList() {}

    /**
     * Returns a new array holding the items of <code>list</code> followed by
     * <code>item</code>.
     */
    public static String[] append(String[] list, String item)
    {
        String[] list2 = new String[list.length + 1];
        System.arraycopy(list, 0, list2, 0, list.length);
        list2[list.length] = item;
        return list2;
    }
}
