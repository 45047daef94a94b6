package com.obdelio.xml.validate;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;

/**
 * The document type of any document: only <code>xml:id</code> is an ID.
 */
public final class AnyDocumentType implements DocumentType {
    public static final AnyDocumentType INSTANCE = new AnyDocumentType();

    private AnyDocumentType() {}

    public boolean isIdAttribute(Element element, Name attributeName) {
        // Compared with ==, so only the shared Name.XML_ID instance counts as an ID.
        return attributeName == Name.XML_ID;
    }
}
