package com.obdelio.util;

/**
 * What the running system is.
 */
public final class SystemUtil
{
    private SystemUtil() {}

    /**
     * Without the property, the name is "", and only IS_GENERIC_UNIX is true.
     */
    private static final String OS_NAME = System.getProperty("os.name", "");

    public static final boolean IS_WINDOWS = OS_NAME.startsWith("Windows");
    public static final boolean IS_MAC_OS = OS_NAME.startsWith("Mac");

    /**
     * Neither Windows nor macOS: Linux and the other Unix systems.
     */
    public static final boolean IS_GENERIC_UNIX = !IS_WINDOWS && !IS_MAC_OS;
}
