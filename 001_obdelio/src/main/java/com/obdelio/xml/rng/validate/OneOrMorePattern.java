package com.obdelio.xml.rng.validate;

/**
 * Matches what its pattern matches, one or more times.
 */
public final class OneOrMorePattern extends Pattern {
    /**
     * Zero repetitions do not match; at least one is required.
     */
    public final Pattern pattern;

    public OneOrMorePattern(Pattern pattern) {
	this.pattern = pattern;
    }
}
