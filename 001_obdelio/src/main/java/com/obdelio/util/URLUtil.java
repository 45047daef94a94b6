package com.obdelio.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Helpers for URLs.
 */
public final class URLUtil
{
    private URLUtil() {}

    /**
     * Returns the extension of the path of a URL, percent-decoded.
     * @see FileUtil#getExtension(String)
     */
    public static String getExtension(URL url)
    {
        try
        {
            // The path is percent-decoded: for "/f%2Etxt" this gives "txt", where the raw path has
            // no dot and gives null.
            String path = url.toURI().getPath();
            // An opaque URI, such as a mailto: one, has a null path.
            if (path != null)
                return FileUtil.getExtension(path);
        }
        catch (URISyntaxException ignored) {}
        // Also reached when the URL is not a valid URI, for example if it holds a space.
        return getRawExtension(url);
    }

    /**
     * Returns the extension of the path of a URL, as it is written there.
     * @see FileUtil#getExtension(String)
     */
    public static String getRawExtension(URL url)
    {
        // getPath() leaves out the query, so a dot in "?x=a.b" does not count.
        return FileUtil.getExtension(url.getPath());
    }

    /**
     * Opens a URL, asking that no cached copy be used.
     */
    public static InputStream openStreamNoCache(URL url)
        throws IOException
    {
        URLConnection connection = url.openConnection();
        // Applies to this connection only.
        connection.setUseCaches(false);
        return connection.getInputStream();
    }

    /**
     * Returns the date of last modification of what a URL points to, in
     * milliseconds, or 0 if it is not known.
     */
    public static long lastModified(URL url)
    {
        try
        {
            // file: URLs are read from the file system without a connection. A URI with an
            // authority or query makes new File throw IllegalArgumentException, giving 0.
            if ("file".equals(url.getProtocol()))
                return new File(url.toURI()).lastModified();

            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            // getLastModified gives 0 when the header is missing.
            return connection.getLastModified();
        }
        catch (IOException | URISyntaxException | IllegalArgumentException e)
        {
            return 0;
        }
    }

    /**
     * Returns the contents of a URL, decoded with <code>charset</code>.
     */
    public static String loadString(URL url, String charset)
        throws IOException
    {
        try (InputStream in = openStreamNoCache(url))
        {
            // The whole content is read into memory before decoding.
            return new String(in.readAllBytes(), charset);
        }
    }

    /**
     * Returns the charset parameter of a content type such as
     * "text/plain; charset=UTF-8", or null if it has none.
     */
    public static String contentTypeToCharset(String contentType)
    {
        // Only the first charset parameter counts. contentType must not be null.
        for (String param : StringUtil.split(contentType, ';'))
        {
            int equal = param.indexOf('=');
            if (equal > 0 &&
                "charset".equalsIgnoreCase(param.substring(0, equal).trim()))
            {
                String charset = param.substring(equal + 1).trim();
                // The length check keeps a lone '"' from counting as both quotes: "\"UTF-8\""
                // gives UTF-8.
                if (charset.length() >= 2 && charset.startsWith("\"") &&
                    charset.endsWith("\""))
                    charset = charset.substring(1, charset.length() - 1);
                // "charset=" and "charset=\"\"" give null.
                return (charset.length() == 0) ? null : charset;
            }
        }
        return null;
    }
}
