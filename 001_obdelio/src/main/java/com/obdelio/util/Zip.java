package com.obdelio.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes zip archives.
 */
public final class Zip
{
    private Zip() {}

    /**
     * Archives the files of a directory and of its subdirectories.
     *
     * @param dir the directory.
     * @param includeDir if true, the entry names begin with the name of
     * <code>dir</code>, else they are relative to it.
     * @param filter the files to archive; null means all of them.
     * @param zipFile the archive to write.
     */
    public static void zip(File dir, boolean includeDir, FileFilter filter,
                           File zipFile)
        throws IOException
    {
        // The stream is closed even if adding fails, so an unfinished archive is left in zipFile.
        try (ZipOutputStream out =
                 new ZipOutputStream(new FileOutputStream(zipFile)))
        {
            // With includeDir, a directory "docs" gives entries such as "docs/a.txt", else
            // "a.txt". dir itself gets an entry only with a prefix.
            add(dir, includeDir ? dir.getName() + "/" : "", filter, out);
        }
    }

    private static void add(File dir, String prefix, FileFilter filter,
                            ZipOutputStream out)
        throws IOException
    {
        File[] files = dir.listFiles();
        // null means that dir is not a directory or cannot be read.
        if (files == null)
            throw new IOException("cannot list directory \"" + dir + "\"");

        for (File file : files)
        {
            // The filter is applied to directories too; a rejected one is skipped with all that it
            // holds.
            if (filter != null && !filter.accept(file))
                continue;

            String name = prefix + file.getName();
            if (file.isDirectory())
            {
                // A trailing "/" marks a directory entry. Names always use '/', whatever the
                // platform separator.
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                add(file, name + "/", filter, out);
            }
            else
            {
                out.putNextEntry(new ZipEntry(name));
                // Writes into the current entry; out stays open for the next one.
                Files.copy(file.toPath(), out);
                out.closeEntry();
            }
        }
    }
}
