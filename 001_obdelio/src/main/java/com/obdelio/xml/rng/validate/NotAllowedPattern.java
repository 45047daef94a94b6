package com.obdelio.xml.rng.validate;

/**
 * Matches nothing.
 */
public final class NotAllowedPattern extends Pattern {
}
