package com.obdelio.xml.rng.validate;

/**
 * Matches what one of its two patterns matches.
 */
public final class ChoicePattern extends Pattern {
    /**
     * Both alternatives are final once built, unlike the pattern of ElementField.
     */
    public final Pattern pattern1;
    public final Pattern pattern2;

    public ChoicePattern(Pattern pattern1, Pattern pattern2) {
	this.pattern1 = pattern1;
	this.pattern2 = pattern2;
    }
}
