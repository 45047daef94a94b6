/*
 * Gives this package's messages from one Localizer, loaded from the bundle named after Msg when
 * the class loads.
 */
package com.obdelio.guiutil;

import com.obdelio.util.Localizer;

final class Msg {
    public static String
    msg(String key)
    {
        return localizer.msg(key);
    }

    public static String
    msg(String key, Object... args)
    {
        // Placeholders such as {0} in the message take args in order.
        return localizer.msg(key, args);
    }

    // ---------------------------------------------------------------------

    private static Localizer localizer = new Localizer(Msg.class);
}
