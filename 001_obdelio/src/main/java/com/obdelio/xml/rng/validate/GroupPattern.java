package com.obdelio.xml.rng.validate;

/**
 * Matches what its two patterns match, one after the other.
 */
public final class GroupPattern extends Pattern {
    /**
     * pattern1 matches first, then pattern2; swapping them changes what matches.
     */
    public final Pattern pattern1;
    public final Pattern pattern2;

    public GroupPattern(Pattern pattern1, Pattern pattern2) {
	this.pattern1 = pattern1;
	this.pattern2 = pattern2;
    }
}
