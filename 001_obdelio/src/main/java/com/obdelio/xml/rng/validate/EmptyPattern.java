package com.obdelio.xml.rng.validate;

/**
 * Matches empty content.
 */
public final class EmptyPattern extends Pattern {
}
