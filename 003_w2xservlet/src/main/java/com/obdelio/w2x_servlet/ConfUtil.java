/*
 * Reads servlet init parameters and turns them into checked strings, ints and files, raising a
 * ServletException when a value is missing or invalid. getInt and getFile both go through
 * getString, so they share its trimming and default rules. getFile also resolves relative paths
 * against a base directory. It can create the file or directory, and it then checks that the path
 * exists, is readable and fits the requested flags.
 */
package com.obdelio.w2x_servlet;

import com.obdelio.util.FileUtil;
import com.obdelio.util.ThrowableUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

final class ConfUtil {
    private ConfUtil()
    {}

    /**
     * The value is trimmed, and a blank value counts as absent. A null defVal makes the parameter
     * mandatory, so leaving it out throws missingParameter.
     */
    public static String
    getString(ServletConfig cfg, String parName, String defVal)
        throws ServletException
    {
        String val = cfg.getInitParameter(parName);
        if (val != null) {
            val = val.trim();
        }

        if (val == null || val.length() == 0) {
            if (defVal == null) {
                throw missingParameter(parName);
            }
            val = defVal;
        }

        return val;
    }

    /**
     * A value that is not a number and one outside [minVal, maxVal] fail the same way. For
     * example, "abc" or "5" with a range of 10..20 both throw invalidParameterValue with the
     * trimmed text.
     */
    public static int
    getInt(ServletConfig cfg, String parName, String defVal,
           int minVal, int maxVal)
        throws ServletException
    {
        String val = getString(cfg, parName, defVal);
        try {
            int n = Integer.parseInt(val);
            if (n >= minVal && n <= maxVal) {
                return n;
            }
        } catch (NumberFormatException ignored) {
        }

        throw invalidParameterValue(parName, val);
    }

    /**
     * Bit flags for getFile, combined with "|". For example, CREATE | DIRECTORY | WRITABLE = 14.
     */
    public static final int GET        = 1;
    public static final int CREATE     = 2;
    public static final int DIRECTORY  = 4;
    public static final int WRITABLE   = 8;

    public static File
    getFile(ServletConfig cfg, String parName, String defVal,
            int flags, File baseDir)
        throws ServletException
    {
        String val = getString(cfg, parName, defVal);

        // Lets a configured "a/b" path work on platforms whose separator is not '/'.
        if (val.indexOf('/') >= 0 && File.separatorChar != '/') {
            val = val.replace('/', File.separatorChar);
        }
        File file = new File(val);
        if (!file.isAbsolute() && baseDir != null) {
            file = new File(baseDir, val);
        }

        // file does not exist ==>
        if (!file.exists()) {
            // After creation, control falls through to the accessibility check below, so a created
            // path must still be readable and, if requested, writable.
            if ((flags & CREATE) != 0) {
                try {
                    if ((flags & DIRECTORY) != 0) {
                        FileUtil.checkedMkdirs(file);
                    } else {
                        touch(file);
                    }
                } catch (IOException e) {
                    throw new ServletException(
                                  Msg.msg("cannotCreateFileParameter", file,
                                          parName, ThrowableUtil.reason(e))
                              );
                }
            } else if ((flags & GET) != 0) {
                // With GET and no CREATE, a missing path is returned without further checks. With
                // no flags at all, a missing path fails just below.
                return file;
            }
        }

        // file exists but is not accessible ?
        if (!file.exists() || !file.canRead() ||
            (((flags & DIRECTORY) != 0) && !file.isDirectory())
            ||
            (((flags & WRITABLE) != 0) && !file.canWrite()))
        {
            throw invalidParameterValue(parName, val);
        }

        return file;
    }

    // ---------------------------------------------------------------------

    private static void
    touch(File file)
        throws IOException
    {
        // Opening a FileOutputStream creates the file empty. Closing it at once leaves the file at
        // zero bytes.
        FileOutputStream out = new FileOutputStream(file);
        out.close();
    }

    // ---------------------------------------------------------------------

    public static ServletException
    missingParameter(String parName)
    {
        return new ServletException(Msg.msg("missingParameter", parName));
    }

    public static ServletException
    invalidParameterValue(String parName, String parVal)
    {
        // The value comes before the parameter name, which is the argument order the
        // "invalidParameter" message expects.
        return new ServletException(Msg.msg("invalidParameter", parVal, parName));
    }

    public static ServletException
    invalidParameterValue2(String parName, String parVal, String message)
    {
        return new ServletException(Msg.msg("invalidParameter2", parVal, parName, message));
    }
}
