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
     * Returns the message of <code>t</code>, or the name of its class if it
     * has none.
     */
    public static String reason(Throwable t)
    {
        String message = t.getMessage();
        // An empty message counts as none, giving the full class name, such as
        // "java.io.IOException".
        return (message == null || message.length() == 0) ?
            t.getClass().getName() : message;
    }

    /**
     * Returns the stack trace of <code>t</code> and of its causes.
     */
    public static String detailedReason(Throwable t)
    {
        StringWriter out = new StringWriter();
        // Includes the chains of causes and suppressed exceptions, with each frame.
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
