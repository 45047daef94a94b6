package com.obdelio.xml.rng.validate;

/**
 * An attribute whose value its pattern matches.
 */
public final class AttributeField extends Pattern {
    /**
     * Applies to the attribute's value; this class holds no attribute name.
     */
    public final Pattern pattern;

    public AttributeField(Pattern pattern) {
	this.pattern = pattern;
    }
}
