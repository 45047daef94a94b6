/*
 * Implements the replace script command: the replacement nodes and the node to replace, which
 * defaults to the context node, are parsed and passed to NodeUtil.replace.
 */
package com.obdelio.xml.xed;

import com.obdelio.util.Console;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.XNode;
import com.obdelio.xml.xpath.ExprContext;

final class ReplaceCmd extends Command {
    private static final String[] ARG_SPEC = {
	"replacement", "Node*", null,
	"replaced", "Node", "(context node)"
    };

    public void executeCommand(Object[] args, 
	XNode contextNode, ExprContext contextExprContext, 
	Script contextScript, Console contextConsole) 
	throws IllegalArgumentException {
	Object[] argv = parseArguments(args, ARG_SPEC, "replace",
				       contextNode, contextExprContext, 
				       contextScript);

	Node[] nodes = (Node[]) argv[0];	
	Node where = (Node) argv[1];
	
	// The replaced target is a single node, while the replacement list may hold several.
	NodeUtil.replace(where, NodeUtil.getNodes(nodes));
    }    
}
