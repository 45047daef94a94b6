package com.obdelio.xml.xed;

import com.obdelio.util.Console;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.DocumentLoader;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.xpath.ExprContext;
import com.obdelio.xml.xpath.XPathParser;

import java.io.File;

/**
 * Runs an XED script on an XML file, with its root element as context node,
 * prints the document, then the string value of an XPath expression.
 */
public final class RunScript {
    private RunScript() {}

    public static void main(String[] args)
	throws Exception {
	if (args.length != 3) {
	    System.err.println("usage: RunScript file.xml script xpath");
	    System.exit(1);
	}

	Document document = DocumentLoader.load(new File(args[0]));
	Element root = document.getRootElement();
	ExprContext context = new ExprContext();

	// The script edits the document in place; the expression below sees the edited tree.
	Script.parse(args[1]).execute(root, context, new Console());
	System.out.print(document);
	// If the expression selects several nodes, only the first one's string value is printed.
	System.out.println(XPathParser.parse(args[2]).makeStringExpr()
			   .eval(root, context));
    }
}
