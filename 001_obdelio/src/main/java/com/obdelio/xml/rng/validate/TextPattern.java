package com.obdelio.xml.rng.validate;

/**
 * Matches text.
 */
public final class TextPattern extends Pattern {
}
