package com.obdelio.xml.xpath;

import com.obdelio.xml.doc.XNode;

/**
 * A parsed expression, which may be converted to an expression giving
 * another type.
 */
public abstract class ConvertibleExpr {
    /**
     * Evaluates this expression.
     *
     * @return a String, or a node-set as an XNode array in document order.
     */
    public abstract Object evaluate(XNode contextNode,
				    ExprContext contextExprContext)
	throws EvalException;

    /**
     * Returns an expression giving the string value of this one: that of
     * the first node of a node-set, or "" for an empty node-set.
     */
    public ConvertibleStringExpr makeStringExpr() {
	return new ConvertibleStringExpr() {
	    public String eval(XNode contextNode, ExprContext contextExprContext)
		throws EvalException {
		Object value = ConvertibleExpr.this.evaluate(contextNode,
								 contextExprContext);
		// A node-set is in document order, so nodes[0] is the first node as XPath means it.
		if (value instanceof XNode[]) {
		    XNode[] nodes = (XNode[]) value;
		    return (nodes.length == 0) ? "" : nodes[0].getValue();
		}
		// Any other result is a String, as evaluate promises.
		return (String) value;
	    }
	};
    }
}
