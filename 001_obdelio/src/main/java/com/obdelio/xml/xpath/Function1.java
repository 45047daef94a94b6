package com.obdelio.xml.xpath;

/**
 * A function of one argument, as found by its name in the function table of
 * {@link XPathParser}.
 */
abstract class Function1 {
    /**
     * Returns the expression calling this function with argument
     * <code>expr</code>.
     */
    abstract ConvertibleExpr makeCallExpr(ConvertibleExpr expr)
	throws ParseException;
}
