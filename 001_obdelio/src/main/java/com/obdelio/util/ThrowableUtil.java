package com.obdelio.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Describes exceptions to users.
 */
public final class ThrowableUtil
{
    private ThrowableUtil() {}

    /**
     * Returns the stack trace of <code>t</code> and of its causes.
     */
    public static String detailedReason(Throwable t)
    {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
