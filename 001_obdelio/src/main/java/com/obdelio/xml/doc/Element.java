package com.obdelio.xml.doc;

import com.obdelio.util.XMLText;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.NamespacePrefixMap;
import com.obdelio.xml.name.PrefixEntries;
import com.obdelio.xml.name.PrefixEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An element: a name, namespace declarations, attributes and children.
 */
public final class Element extends Tree {
    public final Name name;

    /**
     * The namespace declarations made on this element.
     */
    public final PrefixEntry[] namespaceDeclarations;

    private final ArrayList<Attribute> attributes = new ArrayList<Attribute>();

    public Element(Name name, PrefixEntry[] namespaceDeclarations) {
        this.name = name;
        // The array is stored as given, not copied; copy() shares it too.
        this.namespaceDeclarations = namespaceDeclarations;
    }

    public NodeType type() {
        return NodeType.ELEMENT;
    }

    public List<Attribute> getAttributes() {
        // A read-only view; changes go through setAttribute and removeAttribute.
        return Collections.unmodifiableList(attributes);
    }

    public void setAttribute(Name name, String value) {
        // Replacing keeps at most one attribute per name; the new one goes to the end of the list.
        removeAttribute(name);
        attributes.add(new Attribute(this, name, value));
    }

    public void removeAttribute(Name name) {
        // Names are compared by identity: only the same Name object matches.
        attributes.removeIf(a -> a.name == name);
    }

    /**
     * Returns the child element of this element at a position, 0 being the
     * first child element, or null if there is none at that position.
     */
    public Element getChildElement(int index) {
        for (Node child : getChildren()) {
            // index-- runs only for element children, because && stops first. With children text,
            // A, comment, B, index 1 gives B; a negative index gives null.
            if (child instanceof Element && index-- == 0) {
                return (Element) child;
            }
        }
        return null;
    }

    /**
     * Returns the declarations of this element, then those of its ancestors,
     * so that the innermost declaration of a prefix comes first.
     */
    public NamespacePrefixMap namespacePrefixMap() {
        ArrayList<PrefixEntry> entries = new ArrayList<PrefixEntry>();
        // Stops at the first ancestor that is not an Element, such as the document, or at null.
        for (Tree tree = this; tree instanceof Element; tree = tree.getParent()) {
            Collections.addAll(entries, ((Element) tree).namespaceDeclarations);
        }
        return new PrefixEntries(entries.toArray(PrefixEntry.EMPTY_LIST));
    }

    public Node copy() {
        // Shares the name and the declarations array; the attributes are re-added so that they
        // belong to the copy.
        Element copy = new Element(name, namespaceDeclarations);
        for (Attribute a : attributes) {
            copy.setAttribute(a.name, a.value);
        }
        return copyChildren(copy);
    }

    void write(StringBuilder out) {
        NamespacePrefixMap prefixes = namespacePrefixMap();
        // Prefixes come from this element and its ancestors, so the output depends on where the
        // element sits.
        String qName = name.format(false, prefixes);

        out.append('<').append(qName);
        for (PrefixEntry e : namespaceDeclarations) {
            out.append(' ').append(e);
        }
        for (Attribute a : attributes) {
            out.append(' ').append(a.name.format(true, prefixes)).append('=');
            XMLText.quoteXML(a.value, out);
        }

        // With no children, the element is written as an empty-element tag, such as "<a/>".
        if (getFirstChild() == null) {
            out.append("/>");
        } else {
            out.append('>');
            writeChildren(out);
            out.append("</").append(qName).append('>');
        }
    }
}
