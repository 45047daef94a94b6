package com.obdelio.xml.doc;

import com.obdelio.xml.name.NamespacePrefixMap;
import com.obdelio.xml.name.PrefixEntries;
import com.obdelio.xml.name.PrefixEntry;

/**
 * A node of a document, as XPath sees it: a {@link Node} or an
 * {@link Attribute}.
 */
public abstract class XNode {
    public abstract NodeType type();

    /**
     * Returns the element or document which holds this node, or null when
     * this node is in no tree.
     */
    public abstract Tree getParent();

    /**
     * Returns the XPath string-value of this node.
     */
    public abstract String getValue();

    /**
     * Returns the namespace declarations in scope at this node.
     */
    public NamespacePrefixMap namespacePrefixMap() {
        // A node in no tree sees no declarations; any other asks its parent, so the nearest tree
        // decides.
        Tree parent = getParent();
        return (parent == null) ?
            new PrefixEntries(PrefixEntry.EMPTY_LIST) :
            parent.namespacePrefixMap();
    }
}
