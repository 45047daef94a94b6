package com.obdelio.xml.validate;

import com.obdelio.xml.doc.Attribute;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;

import java.util.ArrayList;

public final class DocumentTypeUtil {
    private DocumentTypeUtil() {}

    /**
     * Returns the document type of the schema of a document, or null: the
     * documents read here have no schema.
     */
    public static DocumentType getDocumentType(Document document) {
        // Always null here, so findElementById must be given another type, such as
        // AnyDocumentType.INSTANCE.
        return null;
    }

    /**
     * Finds the elements whose ID, as told by <code>documentType</code>, is
     * <code>id</code>, among the descendants of <code>element</code> and,
     * if <code>includeSelf</code> is true, <code>element</code> itself.
     *
     * @return the elements found, in document order, or null if none.
     */
    public static Element[] findElementById(DocumentType documentType,
                                            Element element, String id,
                                            boolean includeSelf) {
        ArrayList<Element> found = new ArrayList<Element>();
        find(documentType, element, id, includeSelf, found);
        return found.isEmpty() ? null : found.toArray(new Element[found.size()]);
    }

    private static void find(DocumentType documentType, Element element,
                             String id, boolean includeSelf,
                             ArrayList<Element> found) {
        if (includeSelf) {
            for (Attribute a : element.getAttributes()) {
                if (documentType.isIdAttribute(element, a.name) &&
                    id.equals(a.value)) {
                    found.add(element);
                    // One matching ID attribute is enough; break keeps the element from being
                    // added twice.
                    break;
                }
            }
        }
        for (Node child : element.getChildren()) {
            if (child instanceof Element) {
                // Descendants are always tested, whatever includeSelf says; visiting each element
                // before its children gives document order.
                find(documentType, (Element) child, id, true, found);
            }
        }
    }
}
