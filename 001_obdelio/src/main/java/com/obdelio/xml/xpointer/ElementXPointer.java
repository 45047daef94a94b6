package com.obdelio.xml.xpointer;

import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.validate.AnyDocumentType;
import com.obdelio.xml.validate.DocumentType;
import com.obdelio.xml.validate.DocumentTypeUtil;

// Representation and evaluation of an XPointer of the form:
//
//     element(idref/i1/i2/.../ik)
//
// knowing that all xpointers of the form:
//
//     element(i1/i2/.../ik)
//
// are also element() xpointers. Internally they are represented with 
// id == null.
//
// Since an XPointer of element scheme represents just an Element, it can
// also be represented in an abbreviated form, called ElementID, 
// corresponding to:
//
//     element(idref)
//
// which corresponds to the indirect form:
//
//     id(idref)
// 
// but since the id() function and the full form of the element() scheme 
// is recursive, an implementation could choose to implement the ElementID
// form directly, which is what we do.

public final class ElementXPointer implements SimpleXPointer {
    /**
     * Resolves an XML ID to an element; lets callers supply their own lookup instead of the
     * document type.
     */
    public interface Context {
	public Element findElementById(Document document, String id);
    }

    public static final class ContextImpl implements Context {
	public final DocumentType documentType;

	/**
	 * A null document type falls back to AnyDocumentType so lookups always have a type to use.
	 */
	public ContextImpl(DocumentType documentType) {
	    if (documentType == null) {
		documentType = AnyDocumentType.INSTANCE;
	    }
	    this.documentType = documentType;
	}

	public Element findElementById(Document document, String id) {
	    Element[] elements = DocumentTypeUtil.findElementById(
		documentType, document.getRootElement(), id, true); 

	    // Only the first of several matches is used.
	    return (elements == null) ? null : elements[0];
	}	
    }

    // An XML ID. 
    // May be null *only* if the XPointer is an absolute one, that is, the
    // root element or one of its descendants. But when it's null, it means
    // that it's an element() xpointer.
    public final String id;
    /**
     * One-based child element indexes; never null, an empty array when none is given.
     */
    public final int[] descendant;

    public ElementXPointer(String id) {
	this(id, null);
    }

    public ElementXPointer(String id, int[] descendant) {
	this.id = id;
	this.descendant = (descendant == null) ? new int[0] : descendant;
    }
    
    public boolean isRootElement() {
	// element(/1).
	return (id == null && descendant.length == 1 && descendant[0] == 1);
    }
    
    public boolean isElementID() {
	// element(id). 
	// Or simply id, its abbreviated form.
	return (id != null && descendant.length == 0);
    }

    // Object

    public String toString() {
	// With no steps the pointer is an ElementID, so only the id is printed; for example id "s1"
	// gives "s1", while id "s1" with steps {2,3} gives "element(s1/2/3)".
	if (descendant.length == 0) {
	    // An ElementID, that is, element(id).
	    // Or simply id, its abbreviated form.
	    return id;
	}
	
	StringBuilder builder = new StringBuilder();
	builder.append("element(");
	
	if (id != null) {
	    builder.append(id);
	}
	
	for (int i = 0; i < descendant.length; ++i) {
	    builder.append('/');
	    builder.append(Integer.toString(descendant[i]));
	}
	
	builder.append(')');
	return builder.toString();
    }    

    // Element evaluation

    public Element findElement(Document document) {
	DocumentType documentType = 
	    DocumentTypeUtil.getDocumentType(document);

	return findElement(document, new ContextImpl(documentType));
    }

    public Element findElement(Document document, Context context) {
	Element element;
	int i;
	// An absolute pointer must start with /1, the root element, which is consumed here so the loop
	// starts at index 1; for example {1,2} selects the root's second child element.
	if (id == null) {
	    if (descendant.length == 0 || descendant[0] != 1) {
		// Not an element() xpointer or not of the form "/1/...".
		return null;
	    }
	    element = document.getRootElement();
	    i = 1;
	} else {
	    element = context.findElementById(document, id);
	    if (element == null) {
		return null;
	    }
	    i = 0;
	}

	// Each step walks down one level; any index out of range yields null.
	for (int k = descendant.length; i < k; ++i) {
	    // descendant[i] == 1 means the first Element child.
	    element = element.getChildElement(descendant[i] - 1);
	    if (element == null) {
		return null;
	    }
	}

	return element;
    }

    // SimpleXPointer

    // Returns an array containing the target Element, or null if the
    // target Element was not found.
    //
    // When "resolverContext" does not implement the Context interface,
    // a Context based on the DocumentType of the document is used.

    public Node[] findNodes(Document document, Object resolverContext) {
	Context context;

	// The instanceof test already fails on null, so any other resolver context falls back to the
	// document type lookup.
	if (resolverContext != null && resolverContext instanceof Context) {
	    context = (Context) resolverContext;
	} else {
	    DocumentType documentType = 
		DocumentTypeUtil.getDocumentType(document);

	    context = new ContextImpl(documentType);
	}

	Element element = findElement(document, context);
	return (element == null) ? null : new Node[] {element};
    }
}
