/*
 * Implements the insert-after script command: the nodes to insert and an anchor node, which
 * defaults to the context node, are parsed and placed after the anchor by NodeUtil.insert.
 */
package com.obdelio.xml.xed;

import com.obdelio.util.Console;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.XNode;
import com.obdelio.xml.xpath.ExprContext;

final class InsertAfterCmd extends Command {
    private static final String[] ARG_SPEC = {
	"inserted", "Node*", null,
	"after", "Node", "(context node)"
    };

    public void executeCommand(Object[] args, 
	XNode contextNode, ExprContext contextExprContext, 
	Script contextScript, Console contextConsole) 
	throws IllegalArgumentException {
	Object[] argv = parseArguments(args, ARG_SPEC, "insert-after",
				       contextNode, contextExprContext, 
				       contextScript);

	Node[] nodes = (Node[]) argv[0];	
	Node where = (Node) argv[1];
	
	// false selects after; the insert-before command makes the same call with true.
	NodeUtil.insert(false, where, NodeUtil.getNodes(nodes));
    }
}
