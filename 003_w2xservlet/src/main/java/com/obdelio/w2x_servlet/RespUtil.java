/*
 * Writes the two kinds of response the servlet sends: an HTML alert page and a file download.
 * sendAlert fills a page template, loaded once and cached, with an escaped title, icon, message
 * and details. When there is no exception, it cuts out the template's textarea. sendFile chooses a
 * MIME type, builds a Content-Disposition header with an ASCII or extended UTF-8 file name and
 * streams the bytes. Both sendAlert and sendFile disable caching and close the response output.
 */
package com.obdelio.w2x_servlet;

import com.obdelio.util.FileUtil;
import com.obdelio.util.StringUtil;
import com.obdelio.util.ThrowableUtil;
import com.obdelio.util.XMLText;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

final class RespUtil {
    private RespUtil()
    {}

    public static void
    sendAlert(String icon, String message, Throwable exception,
              File baseDir, HttpServletResponse resp)
        throws IOException
    {
        String page;

        // The one-element array is both the lock and the cache slot. The template is loaded at
        // most once, and if loading fails the fallback is cached too, so the file is not read
        // again.
        synchronized (alertTemplate) {
            if (alertTemplate[0] == null) {
                // With a null baseDir this becomes a relative path. If it cannot be read, the
                // built-in template is used.
                File file = new File(baseDir, "forms" + File.separator + 
                                              "alert.html");
                try {
                    alertTemplate[0] = FileUtil.loadString(file, "UTF-8");
                } catch (IOException e) {
                    // Fall back to a minimal built-in template.

                    alertTemplate[0] = "<!DOCTYPE html>";
                    alertTemplate[0] +=
                        "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
                    alertTemplate[0] += "<head>";
                    alertTemplate[0] += "<meta charset=\"UTF-8\"/>";
                    alertTemplate[0] += "<title>%{TITLE}</title>";
                    alertTemplate[0] += "</head><body>";
                    alertTemplate[0] += "<h1>%{TITLE}</h1>";
                    alertTemplate[0] += "<p>%{MESSAGE}</p>";
                    alertTemplate[0] += "</body></html>";
                }
            }
            page = alertTemplate[0];
        }

        // The icon name also selects the title's message key, for example "error" looks up
        // "error.title".
        String title = Msg.msg(icon + ".title");
        String details = (exception == null)?
                         "" : ThrowableUtil.detailedReason(exception);

        // The array holds placeholder and value pairs, read two at a time by the loop below.
        String[] params = new String[] {
            "%{TITLE}",   title,
            "%{ICON}",    icon,
            "%{MESSAGE}", message,
            "%{DETAILS}", details
        };
        for (int i = 0; i < params.length; i += 2) {
            // Each value is XML-escaped before it is substituted, so message text cannot add
            // markup to the page.
            page = StringUtil.replaceAll(page, params[i],
                       XMLText.escapeXML(params[i+1]));
        }

        // Without an exception there are no details to show. The first textarea element, from
        // "<textarea" through "</textarea>", is replaced by a single non-breaking space.
        if (exception == null) {
            final String TEXTAREA = "<textarea";
            String tag = "</textarea>";

            int beg = page.indexOf(TEXTAREA);
            if (beg >= 0) {
                int end = page.indexOf(tag, beg + TEXTAREA.length());
                if (end >= 0) {
                    end += tag.length();

                    StringBuilder b = new StringBuilder(page);
                    b.replace(beg, end, "&#xA0;"); // NBSP
                    page = b.toString();
                }
            }
        }

        // ---

        resp.setStatus(HttpServletResponse.SC_OK);

        // Always UTF-8, matching the charset both the file template and the fallback template
        // declare.
        resp.setContentType("text/html; charset=UTF-8");

        // No caching.
        resp.setIntHeader("Expires", -1);

        // The writer is closed even if writing fails, which ends the response.
        PrintWriter out = resp.getWriter();
        try {
            out.write(page);
            out.flush();
        } finally {
            out.close();
        }
    }

    // ---------------------------------------------------------------------

    private static final String[] alertTemplate = new String[1];

    // ---------------------------------------------------------------------

    /*
     * Associate file extension with MIME type.
     */
    private static final String[] MIME_TYPES = {
        "zip",  "application/zip",
        "epub", "application/epub+zip",
    };

    /**
     * A null mimeType is inferred from the file extension. The file is opened before any header is
     * set, so a failure can still become a 404.
     */
    public static void
    sendFile(File file, String mimeType, HttpServletResponse resp)
        throws IOException
    {
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
        } catch (IOException e) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND,
                           Msg.msg("cannotReadFile", file,
                                   ThrowableUtil.reason(e))
                          );
            return;
        }

        resp.setStatus(HttpServletResponse.SC_OK);

        // The match ignores case, so "Book.EPUB" maps to "application/epub+zip". Extensions not in
        // MIME_TYPES get "application/octet-stream".
        if (mimeType == null) {
            String ext = FileUtil.getExtension(file);
            if (ext != null) {
                ext = ext.toLowerCase();

                for (int i = 0; i < MIME_TYPES.length; i += 2) {
                    if (MIME_TYPES[i].equals(ext)) {
                        mimeType = MIME_TYPES[i+1];
                        break;
                    }
                }
            }
        }

        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }

        resp.setContentType(mimeType);

        StringBuilder b = new StringBuilder();
        b.append("attachment");

        // RFC 6266 and RFC 5987:
        // the filename is given as ASCII if this is possible,
        // else an ASCII approximation is followed by the extended
        // UTF-8 notation ("filename*=").
        String fileName = file.getName();
        // For example, "out.zip" gives: attachment; filename="out.zip".
        if (FileNameUtil.isASCII(fileName)) {
            b.append("; filename=\"");
            b.append(FileNameUtil.escapeQuotes(fileName));
            b.append('"');
        } else {
            b.append("; filename=\"");
            b.append(FileNameUtil.escapeQuotes(FileNameUtil.toASCII(fileName)));
            b.append('"');

            b.append("; filename*=UTF-8''");
            b.append(FileNameUtil.encode(fileName, "UTF-8"));
        }
        resp.setHeader("Content-Disposition", b.toString());

        // No caching.
        resp.setIntHeader("Expires", -1);

        // Set before streaming so the client knows the full length in advance.
        resp.setContentLength((int) file.length());

        // A buffer size of zero asks the container to send bytes as they are written.
        resp.setBufferSize(0);

        copyBytes(fin, resp.getOutputStream());
    }

    private static void
    copyBytes(final InputStream in, final OutputStream out)
        throws IOException
    {
        // Copies in 64 KiB chunks until read returns -1.
        byte[] buf = new byte[65536];

        try {
            try {
                for (;;) {
                    int read = in.read(buf);
                    if (read == -1) {
                        break;
                    }

                    out.write(buf, 0, read);
                }

                out.flush();
            } finally {
                // The output is closed first and the input second. Close errors are ignored, so a
                // failed close does not hide an earlier exception.
                closeStream(out);
            }
        } finally {
            closeStream(in);
        }
    }

    private static void
    closeStream(Closeable c)
    {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
