package com.obdelio.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Helpers for files.
 */
public final class FileUtil
{
    private FileUtil() {}

    /**
     * Returns the file: URL of a file, or null if it cannot be made one.
     */
    public static URL fileToURL(File file)
    {
        try
        {
            return file.getAbsoluteFile().toURI().toURL();
        }
        catch (MalformedURLException e)
        {
            return null;
        }
    }

    /**
     * Returns the extension of the last segment of a path, without its dot:
     * "" if the segment ends with a dot, null if it has none.
     */
    public static String getExtension(String path)
    {
        int slash = Math.max(path.lastIndexOf('/'),
                             path.lastIndexOf(File.separatorChar));
        int dot = path.lastIndexOf('.');
        return (dot > slash) ? path.substring(dot + 1) : null;
    }
}
