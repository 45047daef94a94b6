package com.obdelio.xml.rng.validate;

/**
 * An element whose content its pattern matches. The pattern may be set
 * after construction, so that a recursive grammar can refer back to this
 * element.
 */
public final class ElementField extends Pattern {
    /**
     * Reassignable, unlike the fields of the other patterns, so a recursive reference can be
     * closed.
     */
    public Pattern pattern;

    public ElementField(Pattern pattern) {
	this.pattern = pattern;
    }
}
