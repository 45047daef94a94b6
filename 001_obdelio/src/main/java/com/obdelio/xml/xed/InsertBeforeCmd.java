/*
 * Implements the insert-before script command: the nodes to insert and an anchor node, which
 * defaults to the context node, are parsed and placed before the anchor by NodeUtil.insert.
 */
package com.obdelio.xml.xed;

import com.obdelio.util.Console;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.XNode;
import com.obdelio.xml.xpath.ExprContext;

final class InsertBeforeCmd extends Command {
    private static final String[] ARG_SPEC = {
	"inserted", "Node*", null,
	"before", "Node", "(context node)"
    };

    public void executeCommand(Object[] args, 
	XNode contextNode, ExprContext contextExprContext, 
	Script contextScript, Console contextConsole) 
	throws IllegalArgumentException {
	Object[] argv = parseArguments(args, ARG_SPEC, "insert-before",
				       contextNode, contextExprContext, 
				       contextScript);

	Node[] nodes = (Node[]) argv[0];	
	Node where = (Node) argv[1];
	
	// true selects before; the insert-after command makes the same call with false.
	NodeUtil.insert(true, where, NodeUtil.getNodes(nodes));
    }
}
