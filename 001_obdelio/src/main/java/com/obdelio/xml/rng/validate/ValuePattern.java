package com.obdelio.xml.rng.validate;

/**
 * Matches a given value.
 */
public final class ValuePattern extends Pattern {
}
