/*
 * Request helpers: choose the body charset and read trimmed string and boolean request parameters
 * with defaults.
 */
package com.obdelio.w2x_servlet;

import com.obdelio.util.URLUtil;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;

final class ReqUtil {
    private ReqUtil()
    {}

    /**
     * Uses the charset from the Content-Type header when one is found, and otherwise UTF-8. It
     * must run before any parameter is read for the encoding to take effect.
     */
    public static void
    setCharacterEncoding(HttpServletRequest req)
        throws UnsupportedEncodingException
    {
        String charset = null;

        String contentType = req.getContentType();
        if (contentType != null) {
            charset = URLUtil.contentTypeToCharset(contentType);
        }

        // Default to UTF-8.
        if (charset == null) {
            charset = "UTF-8";
        }

        req.setCharacterEncoding(charset);
    }

    public static String
    getString(HttpServletRequest req, String parName, String defVal)
    {
        String value = req.getParameter(parName);
        if (value != null) {
            value = value.trim();
        }
        // For example, "  " becomes "" after trimming and yields defVal.
        if (value == null || value.length() == 0) { // "" means missing
            value = defVal;
        }
        return value;
    }

    /**
     * Only the exact strings "true" and "false" are recognized, after trimming. "TRUE", "yes" or a
     * missing value all give defVal.
     */
    public static boolean
    getBoolean(HttpServletRequest req, String parName, boolean defVal)
    {
        String value = getString(req, parName, null);
        if (value != null) {
            if (value.equals("true")) {
                return true;
            } else if (value.equals("false")) {
                return false;
            }
        }

        return defVal;
    }
}
