/*
 * Implements the insert-into script command: it parses the nodes to insert, a first flag
 * defaulting to false, and a target defaulting to the context node, then adds the nodes as
 * children of that target.
 */
package com.obdelio.xml.xed;

import com.obdelio.util.Console;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.Tree;
import com.obdelio.xml.doc.XNode;
import com.obdelio.xml.xpath.ExprContext;

final class InsertIntoCmd extends Command {
    private static final String[] ARG_SPEC = {
	"inserted", "Node*", null,
	"first", "Boolean", "false",
	"into", "Node", "(context node)"
    };

    public void executeCommand(Object[] args,
        XNode contextNode, ExprContext contextExprContext,
        Script contextScript, Console contextConsole)
    throws IllegalArgumentException {
        Object[] argv = parseArguments(args, ARG_SPEC, "insert-into",
            contextNode, contextExprContext,
            contextScript);

        Node[] inserted = (Node[]) argv[0];
        boolean first = ((Boolean) argv[1]).booleanValue();
        Node into = (Node) argv[2];

        Tree tree = null;
        // Only a document or element is cast to Tree here; any other target leaves tree null and
        // is rejected below with an IllegalArgumentException.
        switch (into.getType()) {
        case DOCUMENT:
        case ELEMENT:
            tree = (Tree) into;
            break;
        default:
            break;
        }

        if (tree == null) {
            throw new IllegalArgumentException(
                Msg.msg("cannotEvaluateArgAs",
                    "insert-into", "into", "Element|Document"));
        }

	// With first true the current first child is the reference, so the nodes go in front of it;
	// with false the reference passed is null.
	NodeUtil.insertBefore(tree, first ? tree.getFirstChild() : null,
	   NodeUtil.getNodes(inserted));
    }
}
