package com.obdelio.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;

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
            // Absolute first, so a relative path resolves against the current directory.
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
        // Both '/' and the platform separator end a segment. So "a.b/c" gives null, "x.tar.gz"
        // gives "gz", "a." gives "" and ".profile" gives "profile".
        int slash = Math.max(path.lastIndexOf('/'),
                             path.lastIndexOf(File.separatorChar));
        int dot = path.lastIndexOf('.');
        return (dot > slash) ? path.substring(dot + 1) : null;
    }

    /**
     * Returns the extension of the name of a file.
     * @see #getExtension(String)
     */
    public static String getExtension(File file)
    {
        return getExtension(file.getPath());
    }

    /**
     * Returns a path whose last segment has its extension replaced by
     * <code>extension</code>, or removed if <code>extension</code> is null.
     */
    public static String setExtension(String path, String extension)
    {
        String old = getExtension(path);
        // Removes the old extension with its dot. For example, ("a.txt", "xml") gives "a.xml",
        // ("a.", null) gives "a" and ("a", "xml") gives "a.xml".
        if (old != null)
            path = path.substring(0, path.length() - old.length() - 1);
        return (extension == null) ? path : path + "." + extension;
    }

    /**
     * Returns the contents of a file, decoded with <code>charset</code>.
     */
    public static String loadString(File file, String charset)
        throws IOException
    {
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        return new String(Files.readAllBytes(file.toPath()), charset);
    }

    /**
     * Creates a directory, whose parent must exist.
     */
    public static void checkedMkdir(File dir)
        throws IOException
    {
        // mkdir also returns false when the directory already exists, so that is reported as an
        // error too.
        if (!dir.mkdir())
            throw new IOException("cannot create directory \"" + dir + "\"");
    }

    /**
     * Creates a directory and the missing directories above it.
     */
    public static void checkedMkdirs(File dir)
        throws IOException
    {
        // As with checkedMkdir, a directory that already exists throws.
        if (!dir.mkdirs())
            throw new IOException("cannot create directory \"" + dir + "\"");
    }

    /**
     * Deletes a file, or a directory and all that it holds.
     *
     * @return false if something could not be deleted.
     */
    public static boolean doDeleteFileOrDir(File file)
    {
        boolean deleted = true;
        // listFiles gives null for a plain file or an unlistable directory, which is then only
        // deleted.
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
                deleted &= doDeleteFileOrDir(child);
        }
        // The delete is tried even if a child failed; a directory still holding files then fails
        // too.
        return file.delete() && deleted;
    }

    /**
     * Creates a new directory in <code>parent</code>, whose name begins
     * with <code>prefix</code>.
     */
    public static File createTempDirectory(String prefix, File parent)
        throws IOException
    {
        // The name gets characters added after the prefix, so it is new. The parent must exist.
        return Files.createTempDirectory(parent.toPath(), prefix).toFile();
    }
}
