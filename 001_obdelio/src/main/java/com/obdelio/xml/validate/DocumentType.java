package com.obdelio.xml.validate;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;

/**
 * What a schema tells of the documents it describes.
 */
public interface DocumentType {
    /**
     * Tests whether an attribute of an element is of type ID.
     */
    boolean isIdAttribute(Element element, Name attributeName);
}
