/*
 * Holds character data, returned raw as its XPath string-value and escaped through
 * XMLText.escapeXML when written as XML; a copy is a new node in no tree.
 */
package com.obdelio.xml.doc;

import com.obdelio.util.XMLText;

/**
 * Character data.
 */
public final class Text extends Node {
    public final String text;

    public Text(String text) {
        this.text = text;
    }

    public NodeType type() {
        return NodeType.TEXT;
    }

    public String getValue() {
        return text;
    }

    public Node copy() {
        return new Text(text);
    }

    void write(StringBuilder out) {
        out.append(XMLText.escapeXML(text));
    }
}
