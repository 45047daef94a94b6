package com.obdelio.xml.xpointer;

import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Node;

/**
 * An XPointer which points to nodes of a document.
 */
public interface SimpleXPointer {
    /**
     * Returns the nodes pointed to in <code>document</code>, or null if none.
     *
     * @param resolverContext what the XPointer needs to resolve its names;
     * may be null.
     */
    Node[] findNodes(Document document, Object resolverContext);
}
