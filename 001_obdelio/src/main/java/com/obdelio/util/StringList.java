package com.obdelio.util;

/**
 * Helpers for arrays of strings.
 */
public final class StringList
{
    private StringList() {}

    /**
     * List of strings of size <code>0</code> used as <code>return</code>
     * value.
     */
    public static final String[] EMPTY_LIST = new String[0];

    /**
     * Tests whether <code>list</code> holds a string equal to
     * <code>item</code>.
     */
    public static boolean contains(String[] list, String item)
    {
        for (String s : list)
        {
            // A null item never matches; a null entry in the list throws.
            if (s.equals(item))
                return true;
        }
        return false;
    }

    /**
     * Returns a new array holding the items of <code>list</code> followed by
     * <code>item</code>.
     */
    public static String[] append(String[] list, String item)
    {
        // The original array is left as it is: append(EMPTY_LIST, "a") gives a new array {"a"}.
        String[] list2 = new String[list.length + 1];
        System.arraycopy(list, 0, list2, 0, list.length);
        list2[list.length] = item;
        return list2;
    }
}
