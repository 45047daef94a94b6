package com.obdelio.xml.xed;

import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.Tree;

import java.util.List;

/**
 * Moves nodes in and out of trees for the commands.
 */
final class NodeUtil {
    private NodeUtil() {}

    public static void delete(Node node) {
	// The node must be in a tree, since getParent gives null for a node in none.
	node.getParent().removeChild(node);
    }

    /**
     * Inserts nodes before <code>where</code> if <code>before</code> is true,
     * else after it.
     */
    public static void insert(boolean before, Node where, Node[] nodes) {
	Tree tree = where.getParent();
	// Inserting after where means inserting before its next sibling, or at the end when where is
	// last.
	Node next = where;
	if (!before) {
	    List<Node> siblings = tree.getChildren();
	    int index = siblings.indexOf(where) + 1;
	    next = (index < siblings.size()) ? siblings.get(index) : null;
	}
	insertBefore(tree, next, nodes);
    }

    /**
     * Inserts nodes into a tree before its child <code>before</code>, or at
     * the end if <code>before</code> is null.
     */
    public static void insertBefore(Tree tree, Node before, Node[] nodes) {
	for (Node node : nodes) {
	    // Each node goes in before the same sibling, so the nodes keep their given order.
	    tree.insertChild(node, before);
	}
    }

    public static void replace(Node replaced, Node[] nodes) {
	// The nodes go in before replaced is removed, so they take its place among the siblings.
	insert(true, replaced, nodes);
	delete(replaced);
    }

    /**
     * Returns copies of nodes, so that a node already in a tree is not moved.
     */
    public static Node[] getNodes(Node[] nodes) {
	Node[] copies = new Node[nodes.length];
	for (int i = 0; i < nodes.length; ++i) {
	    copies[i] = nodes[i].copy();
	}
	return copies;
    }
}
