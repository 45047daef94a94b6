package com.obdelio.xml.doc;

/**
 * A node which may be the child of a {@link Tree}.
 */
public abstract class Node extends XNode {
    // Set by Tree when this node is inserted or removed.
    Tree parent;

    public Tree getParent() {
        return parent;
    }

    public NodeType getType() {
        return type();
    }

    /**
     * Returns a deep copy of this node, in no tree.
     */
    public abstract Node copy();

    /**
     * Appends this node as XML text; toString and the writeChildren of a tree both call it.
     */
    abstract void write(StringBuilder out);

    /**
     * Returns this node written as XML text.
     */
    public String toString() {
        StringBuilder out = new StringBuilder();
        write(out);
        return out.toString();
    }
}
