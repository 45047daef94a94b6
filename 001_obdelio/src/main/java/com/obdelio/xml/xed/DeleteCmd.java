/*
 * Implements the delete script command: the arguments are parsed into a list of nodes, defaulting
 * to the context node, and each one is detached from its tree.
 */
package com.obdelio.xml.xed;

import com.obdelio.util.Console;
import com.obdelio.xml.doc.Attribute;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.XNode;
import com.obdelio.xml.xpath.ExprContext;

final class DeleteCmd extends Command {
    private static final String[] ARG_SPEC = {
	"xnodes", "XNode*", "(context node)"
    };

    public void executeCommand(Object[] args, 
	XNode contextNode, ExprContext contextExprContext, 
	Script contextScript, Console contextConsole) 
	throws IllegalArgumentException {
	Object[] argv = parseArguments(args, ARG_SPEC, "delete",
				       contextNode, contextExprContext,
				       contextScript);

	XNode[] nodes = (XNode[]) argv[0];
	for (int i = 0; i < nodes.length; ++i) {
	    XNode x = nodes[i];
	    switch (x.type()) {
	    case COMMENT:
	    case PROCESSING_INSTRUCTION:
	    case TEXT:
	    case ELEMENT:
	    case DOCUMENT_TYPE_DECLARATION:
		NodeUtil.delete((Node) x); // remove from tree
		break;
	    case ATTRIBUTE:
		{
		    Attribute a = (Attribute) x;
		    // An attribute is removed by name through its owning element rather than by
		    // NodeUtil.delete.
		    a.element.removeAttribute(a.name); // remove from tree
		}
		break;
	    // Any other node type is skipped silently, so no exception is thrown for it.
	    default:
		break;
	    }
	}
    }
}
