/*
 * Base for expressions that yield a String: evaluate delegates to eval, and makeStringExpr returns
 * the expression itself instead of wrapping it again.
 */
package com.obdelio.xml.xpath;

import com.obdelio.xml.doc.XNode;

/**
 * An expression giving a string.
 */
public abstract class ConvertibleStringExpr extends ConvertibleExpr {
    public abstract String eval(XNode contextNode,
				ExprContext contextExprContext)
	throws EvalException;

    public Object evaluate(XNode contextNode, ExprContext contextExprContext)
	throws EvalException {
	return eval(contextNode, contextExprContext);
    }

    public ConvertibleStringExpr makeStringExpr() {
	return this;
    }
}
