package com.obdelio.xml.rng.validate;

/**
 * A white-space separated list whose tokens its pattern matches.
 */
public final class ListPattern extends Pattern {
    /**
     * Matched against the tokens, after the value is split at white space.
     */
    public final Pattern pattern;

    public ListPattern(Pattern pattern) {
	this.pattern = pattern;
    }
}
