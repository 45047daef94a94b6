/*
 * Holds a processing instruction as an immutable target and data pair whose data serves as its
 * XPath string-value; a copy is a new node in no tree.
 */
package com.obdelio.xml.doc;

/**
 * A processing instruction: a target and its data.
 */
public final class ProcessingInstruction extends Node {
    public final String target;
    public final String data;

    public ProcessingInstruction(String target, String data) {
        this.target = target;
        this.data = data;
    }

    public NodeType type() {
        return NodeType.PROCESSING_INSTRUCTION;
    }

    public String getValue() {
        return data;
    }

    public Node copy() {
        return new ProcessingInstruction(target, data);
    }

    void write(StringBuilder out) {
        out.append("<?").append(target);
        // Empty data writes "<?t?>" with no trailing space; data "x" writes "<?t x?>".
        if (data.length() > 0) {
            out.append(' ').append(data);
        }
        out.append("?>");
    }
}
