package com.obdelio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * User preferences, kept in memory or in a properties file.
 */
public class Preferences
{
    private final Properties properties = new Properties();
    /**
     * null when the preferences are kept in memory only.
     */
    private final File file;

    /**
     * Creates empty preferences, kept in memory only.
     */
    public Preferences()
    {
        file = null;
    }

    /**
     * Creates the preferences read from a properties file, if it exists;
     * {@link #putString} saves them there.
     */
    public Preferences(File file)
        throws IOException
    {
        this.file = file;
        // A missing file is not an error; the first putString creates it.
        if (file.exists())
        {
            try (InputStream in = new FileInputStream(file))
            {
                // Properties.load reads ISO 8859-1 with backslash escapes.
                properties.load(in);
            }
        }
    }

    public String getString(String name, String defaultValue)
    {
        return properties.getProperty(name, defaultValue);
    }

    /**
     * Returns the preference <code>name</code> as an int, or
     * <code>defaultValue</code> if it is missing, not an int or outside
     * [<code>min</code>, <code>max</code>].
     */
    public int getInt(String name, int min, int max, int defaultValue)
    {
        try
        {
            // A missing preference gives "", which fails to parse and so gives the default. trim()
            // lets " 42 " count as 42.
            int value = Integer.parseInt(getString(name, "").trim());
            // Both bounds are inclusive.
            if (value >= min && value <= max)
                return value;
        }
        catch (NumberFormatException ignored) {}
        return defaultValue;
    }

    public void putString(String name, String value)
    {
        properties.setProperty(name, value);
        if (file != null)
        {
            // The whole file is rewritten on each put. On failure the new value stays in memory,
            // and an unchecked exception is thrown.
            try (OutputStream out = new FileOutputStream(file))
            {
                properties.store(out, null);
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
    }
}
