/*
 * Models the top of a tree, whose children can be comments, processing instructions and elements;
 * writing emits an XML declaration, the children, then a newline.
 */
package com.obdelio.xml.doc;

/**
 * An XML document. See {@link DocumentLoader} to read one from a file.
 */
public final class Document extends Tree {
    public NodeType type() {
        return NodeType.DOCUMENT;
    }

    public Element getRootElement() {
        // Earlier children, such as leading comments, are skipped; null if no child is an element.
        for (Node child : getChildren()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        return null;
    }

    public Node copy() {
        return copyChildren(new Document());
    }

    void write(StringBuilder out) {
        // The declaration names UTF-8, so the written text must be stored in that encoding.
        out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        writeChildren(out);
        out.append('\n');
    }
}
