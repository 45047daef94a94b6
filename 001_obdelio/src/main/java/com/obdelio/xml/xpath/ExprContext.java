package com.obdelio.xml.xpath;

/**
 * What an expression is evaluated in, beside its context node. The
 * expressions of this package need nothing more.
 */
public class ExprContext {
}
