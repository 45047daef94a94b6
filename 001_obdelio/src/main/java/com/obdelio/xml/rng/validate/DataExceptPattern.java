package com.obdelio.xml.rng.validate;

/**
 * A datatype value that its pattern does not match.
 */
public final class DataExceptPattern extends Pattern {
    /**
     * The values this pattern matches are excluded, not required.
     */
    public final Pattern pattern;

    public DataExceptPattern(Pattern pattern) {
	this.pattern = pattern;
    }
}
