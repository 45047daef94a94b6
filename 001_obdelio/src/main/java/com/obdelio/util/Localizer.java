package com.obdelio.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Gives the messages of a package, read from the resource bundle which has
 * the name of a class of this package, usually <code>Msg</code>.
 */
public final class Localizer
{
    private final ResourceBundle bundle;

    public Localizer(Class<?> cls)
    {
        // Looked up for the default locale; a missing bundle throws MissingResourceException.
        bundle = ResourceBundle.getBundle(cls.getName());
    }

    /**
     * Returns the message <code>key</code> as it is.
     */
    public String msg(String key)
    {
        // A missing key throws MissingResourceException.
        return bundle.getString(key);
    }

    /**
     * Returns the message <code>key</code> formatted by
     * {@link MessageFormat} with <code>args</code>.
     */
    public String msg(String key, Object... args)
    {
        // Placeholders are {0}, {1}...; a single quote starts quoted text, so write "''" for one.
        return MessageFormat.format(bundle.getString(key), args);
    }
}
