package com.obdelio.xml.doc;

import com.obdelio.xml.name.Name;

/**
 * An attribute of an element. It is not a child of its element.
 */
public final class Attribute extends XNode {
    /**
     * The owning element: getParent returns it, though the attribute is not among its children.
     */
    public final Element element;
    public final Name name;
    public final String value;

    public Attribute(Element element, Name name, String value) {
        this.element = element;
        this.name = name;
        this.value = value;
    }

    public NodeType type() {
        return NodeType.ATTRIBUTE;
    }

    public Tree getParent() {
        return element;
    }

    public String getValue() {
        return value;
    }
}
