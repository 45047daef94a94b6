package com.obdelio.xml.doc;

/**
 * The types of the nodes of a document.
 */
public enum NodeType {
    /**
     * The type each node reports through type(); LocationPath tests steps against these.
     */
    DOCUMENT,
    ELEMENT,
    TEXT,
    COMMENT,
    PROCESSING_INSTRUCTION,
    DOCUMENT_TYPE_DECLARATION,
    ATTRIBUTE
}
