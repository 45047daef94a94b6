package com.obdelio.xml.rng.validate;

/**
 * A pattern of a RELAX NG grammar, as a node of a pattern tree.
 */
public abstract class Pattern {
}
