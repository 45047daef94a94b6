package com.obdelio.xml.doc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node which has children: a {@link Document} or an {@link Element}.
 */
public abstract class Tree extends Node {
    private final ArrayList<Node> children = new ArrayList<Node>();

    public List<Node> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public Node getFirstChild() {
        return children.isEmpty() ? null : children.get(0);
    }

    /**
     * Inserts a node, which must be in no tree, before a child of this tree,
     * or at the end if <code>before</code> is null.
     */
    public void insertChild(Node child, Node before) {
        // indexOf gives -1 when before is not a child, and add then throws
        // IndexOutOfBoundsException before parent is set.
        children.add((before == null) ? children.size() : children.indexOf(before),
                     child);
        child.parent = this;
    }

    public void removeChild(Node child) {
        children.remove(child);
        child.parent = null;
    }

    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (Node child : children) {
            // Only elements, documents and text make up the string-value; comments and processing
            // instructions add nothing.
            if (child instanceof Tree || child instanceof Text) {
                value.append(child.getValue());
            }
        }
        return value.toString();
    }

    // Copies the children of this tree into an empty copy of it.
    Node copyChildren(Tree copy) {
        for (Node child : children) {
            // Each copy is in no tree, as insertChild requires of its child.
            copy.insertChild(child.copy(), null);
        }
        return copy;
    }

    void writeChildren(StringBuilder out) {
        for (Node child : children) {
            child.write(out);
        }
    }
}
