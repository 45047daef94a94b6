package com.obdelio.util;

/**
 * A version number: major.minor.micro, then a level such as "alpha3".
 */
public final class VersionNumber
{
    /**
     * The maturity of a version.
     */
    public enum LevelType
    {
        ALPHA
    }

    public final int major;
    public final int minor;
    public final int micro;
    public final LevelType levelType;
    /**
     * Appended right after the level type name.
     */
    public final int level;

    public VersionNumber(int major, int minor, int micro,
                         LevelType levelType, int level)
    {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
        this.levelType = levelType;
        this.level = level;
    }

    /**
     * Returns a string such as "10.11.0-alpha3".
     */
    public String toString()
    {
        // For example, (10, 11, 0, ALPHA, 3) gives "10.11.0-alpha3". A null levelType throws.
        return major + "." + minor + "." + micro + "-" +
            levelType.name().toLowerCase() + level;
    }
}
