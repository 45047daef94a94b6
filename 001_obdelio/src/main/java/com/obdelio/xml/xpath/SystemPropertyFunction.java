/*
 * Implements the XPath system-property() function: the argument is turned into a string, parsed as
 * a qualified name using the context node's prefix bindings, and mapped to a value, with an empty
 * string whenever no value applies.
 */
package com.obdelio.xml.xpath;

import com.obdelio.xml.doc.XNode;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.product.Product;

class SystemPropertyFunction extends Function1 {
    SystemPropertyFunction() {
    }
    
    // Accessible ExprNode's
    
    ConvertibleExpr makeCallExpr(ConvertibleExpr expr) 
	throws ParseException {
	// The string conversion is built once when the call is parsed; eval reruns it for each
	// evaluation.
	final ConvertibleStringExpr stringExpr = 
	    expr.makeStringExpr();

	return new ConvertibleStringExpr() {
	    public String eval(XNode contextNode, ExprContext contextExprContext)
		throws EvalException {
		// <name>vendor-specific-qname</name> or
		// <name>"vendor-specific-qname"</name>.
		Name name = Name.parse(stringExpr.eval(contextNode, 
						       contextExprContext),
				       true, contextNode.namespacePrefixMap());

		if (name == null) {
		    return "";
		}

		String value = null;
		Namespace ns = name.namespace;
		String localPart = name.localPart;

		// A name with no namespace reads a Java system property, so system-property('user.dir')
		// returns that JVM property; XSLT-namespace names give fixed product details.
		if (ns == Namespace.NONE) {
		    value = System.getProperty(localPart);
		} else if (ns == Namespace.XSLT) {
		    if ("vendor".equals(localPart)) {
			value = "Example Vendor";
		    } else if ("vendor-url".equals(localPart)) {
			value = "http://www.vendor.example/";
		    } else if ("product-name".equals(localPart)) {
			value = "Example XML Editor";
		    } else if ("product-version".equals(localPart)) {
			value = Product.getVersionString();
		    } else if ("version".equals(localPart)) {
			// Represents the version of the XSLT 
			// specification that the processor supports.
			value = "1.0";
		    }
		}

		// Any name matching none of the branches above, such as one in another namespace, leaves
		// value null and yields an empty string.
		return (value != null ? value : "");
	    }
	};
    }
}
