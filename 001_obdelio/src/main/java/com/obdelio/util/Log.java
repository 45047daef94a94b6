/*
 * Logs errors at SEVERE level through a named java.util.logging Logger.
 */
package com.obdelio.util;

import java.util.logging.Logger;

/**
 * A named log, written through java.util.logging.
 */
public final class Log
{
    private final Logger logger;

    private Log(Logger logger)
    {
        this.logger = logger;
    }

    public static Log getLog(String name)
    {
        // Each call wraps a new Log around the logger that getLogger shares for that name.
        return new Log(Logger.getLogger(name));
    }

    public void error(String message)
    {
        logger.severe(message);
    }
}
