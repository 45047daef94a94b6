/*
 * Holds a comment's text, which is also its value; it is written back between <!-- and --> and
 * copied by text alone.
 */
package com.obdelio.xml.doc;

/**
 * A comment.
 */
public final class Comment extends Node {
    public final String text;

    public Comment(String text) {
        this.text = text;
    }

    public NodeType type() {
        return NodeType.COMMENT;
    }

    public String getValue() {
        return text;
    }

    public Node copy() {
        return new Comment(text);
    }

    void write(StringBuilder out) {
        out.append("<!--").append(text).append("-->");
    }
}
