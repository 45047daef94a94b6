package com.obdelio.xml.rng.validate;

/**
 * Matches a value of a datatype.
 */
public final class DataPattern extends Pattern {
}
