package com.obdelio.xml.rng.validate;

/**
 * Matches what its two patterns match, in any interleaving.
 */
public final class InterleavePattern extends Pattern {
    /**
     * Unlike GroupPattern, neither pattern has to come first in the content.
     */
    public final Pattern pattern1;
    public final Pattern pattern2;

    public InterleavePattern(Pattern pattern1, Pattern pattern2) {
	this.pattern1 = pattern1;
	this.pattern2 = pattern2;
    }
}
