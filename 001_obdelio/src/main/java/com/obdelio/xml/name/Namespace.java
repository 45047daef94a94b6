package com.obdelio.xml.name;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * A XML namespace. See {@link Name Name} for more information.
 */
public final class Namespace implements Serializable, Comparable<Namespace>
{
    // Namespace constants for XML.
    //--------------------------------------------------------------------

    /**
     * Empty namespace.
     */
    public static final Namespace NONE;

    /**
     * "http://www.w3.org/XML/1998/namespace" namespace.
     */
    public static final Namespace XML;

    /**
     * "http://www.w3.org/2000/xmlns/" namespace.
     */
    public static final Namespace XMLNS;

    /**
     * "http://www.w3.org/1999/xhtml" namespace.
     */
    public static final Namespace XHTML;

    /**
     * "http://www.w3.org/1999/XSL/Transform" namespace.
     */
    public static final Namespace XSLT;

    /**
     * "http://www.w3.org/1999/XSL/Format" namespace.
     */
    public static final Namespace FO;

    /**
     * "http://www.w3.org/2001/XMLSchema" namespace.
     */
    public static final Namespace XSD;

    /**
     * "http://www.w3.org/2001/XMLSchema-instance" namespace.
     */
    public static final Namespace XSI;

    /**
     * "http://www.w3.org/2001/XInclude" namespace.
     */
    public static final Namespace XI;

    /**
     * "http://www.w3.org/2001/XInclude/local-attributes" namespace.
     */
    public static final Namespace XI_LOCAL_ATTRIBUTES;

    // Namespace constants for SVG.
    //--------------------------------------------------------------------

    /**
     * "http://www.w3.org/2000/svg" namespace.
     */
    public static final Namespace SVG;

    // Namespace constants for MathML.
    //--------------------------------------------------------------------

    /**
     * "http://www.w3.org/1998/Math/MathML" namespace.
     */
    public static final Namespace MATHML;

    // Namespace constants for XLink.
    //--------------------------------------------------------------------

    /**
     * "http://www.w3.org/1999/xlink" namespace.
     */
    public static final Namespace XLINK;

    // Namespace constants for DocBook.
    //--------------------------------------------------------------------

    /**
     * DocBook namespace.
     */
    public static final Namespace DOCBOOK;

    /**
     * DocBook Transclusion namespace.
     */
    public static final Namespace DOCBOOK_TRANSCLUSION;

    // Namespace constants for RELAX NG.
    //--------------------------------------------------------------------

    /**
     * "http://relaxng.org/ns/structure/1.0" namespace.
     */
    public static final Namespace RNG;

    // Namespace constants for Schematron.
    //--------------------------------------------------------------------

    /**
     * Schematron namespace.
     */
    public static final Namespace SCHEMATRON;

    // Namespace constant used to represent "any namespace", etc.
    //--------------------------------------------------------------------

    /**
     * "*" namespace.
     */
    public static final Namespace ANY_NAMESPACE;

    // Namespace constants for the ObdeLio XML Editor.
    //--------------------------------------------------------------------

    /**
     * "http://www.obdelio.com/xmleditor/schema/configuration" namespace.
     */
    public static final Namespace CONFIGURATION;

    /**
     * Interning table keyed by trimmed URI: each URI has exactly one Namespace instance, which
     * Name relies on for its identity comparisons.
     */
    private static final HashMap<String, Namespace> namespaces =
        new HashMap<String, Namespace>();

    static
    {
        // Constants are registered first so get() returns these exact instances. NONE has the
        // empty URI.
        NONE = new Namespace("");
        namespaces.put(NONE.uri, NONE);

        XML = new Namespace("http://www.w3.org/XML/1998/namespace");
        namespaces.put(XML.uri, XML);

        XMLNS = new Namespace("http://www.w3.org/2000/xmlns/");
        namespaces.put(XMLNS.uri, XMLNS);

        XHTML = new Namespace("http://www.w3.org/1999/xhtml");
        namespaces.put(XHTML.uri, XHTML);

        XSLT = new Namespace("http://www.w3.org/1999/XSL/Transform");
        namespaces.put(XSLT.uri, XSLT);

        FO = new Namespace("http://www.w3.org/1999/XSL/Format");
        namespaces.put(FO.uri, FO);

        XSD = new Namespace("http://www.w3.org/2001/XMLSchema");
        namespaces.put(XSD.uri, XSD);
        XSI = new Namespace("http://www.w3.org/2001/XMLSchema-instance");
        namespaces.put(XSI.uri, XSI);

        XI = new Namespace("http://www.w3.org/2001/XInclude");
        namespaces.put(XI.uri, XI);
        XI_LOCAL_ATTRIBUTES =
            new Namespace("http://www.w3.org/2001/XInclude/local-attributes");
        namespaces.put(XI_LOCAL_ATTRIBUTES.uri, XI_LOCAL_ATTRIBUTES);

        SVG = new Namespace("http://www.w3.org/2000/svg");
        namespaces.put(SVG.uri, SVG);

        MATHML = new Namespace("http://www.w3.org/1998/Math/MathML");
        namespaces.put(MATHML.uri, MATHML);

        XLINK = new Namespace("http://www.w3.org/1999/xlink");
        namespaces.put(XLINK.uri, XLINK);

        DOCBOOK = new Namespace("http://docbook.org/ns/docbook");
        namespaces.put(DOCBOOK.uri, DOCBOOK);
        DOCBOOK_TRANSCLUSION = new Namespace("http://docbook.org/ns/transclusion");
        namespaces.put(DOCBOOK_TRANSCLUSION.uri, DOCBOOK_TRANSCLUSION);

        RNG = new Namespace("http://relaxng.org/ns/structure/1.0");
        namespaces.put(RNG.uri, RNG);

        SCHEMATRON = new Namespace("http://purl.oclc.org/dsdl/schematron");
        namespaces.put(SCHEMATRON.uri, SCHEMATRON);

        CONFIGURATION = new Namespace("http://www.obdelio.com/xmleditor/schema/configuration");
        namespaces.put(CONFIGURATION.uri, CONFIGURATION);

        ANY_NAMESPACE = new Namespace("*");
        namespaces.put(ANY_NAMESPACE.uri, ANY_NAMESPACE);
    }

    /**
     * Returns a namespace with the specified URI.
     *
     * @param uri the URI of the namespace to return.
     * @return the namespace associated with the specified URI.
     * @exception IllegalArgumentException if <code>uri</code> is null.
     */
    public static Namespace get(String uri)
    {
        // This guard also keeps every stored uri non-null, which equals, hashCode and compareTo
        // depend on.
        if (uri == null)
            throw new IllegalArgumentException("null uri");

        // Ensure that the URI has no leading or trailing white spaces.
        uri = uri.trim();

        // Lookup and insert are one atomic step; otherwise concurrent calls could create two
        // instances for one URI.
        synchronized(namespaces)
        {
            Namespace ns = namespaces.get(uri);
            if (ns == null)
            {
                ns = new Namespace(uri);
                namespaces.put(uri, ns);
            }
            return ns;
        }
    }

    /**
     * Only the static initializer and get() create instances, and both pass URIs without
     * surrounding whitespace.
     */
    private Namespace(String uri)
    {
        this.uri = uri;
    }

    /**
     * The URI of this namespace.
     *
     * <p> Use {@link #get(String)} method to create a new instance of this
     * class.
     */
    public final String uri;

    /*
     * If uri is an empty String then 'this' is the "not in namespace"
     * namespace; in XML Schema idiom it's also called the "absent"
     * namespace.
     */

    public boolean equals(Object object)
    {
        if (object != null && object instanceof Namespace)
        {
            Namespace other = (Namespace) object;
            // Compares URIs as strings, so it also matches an equal instance that has not been
            // interned, such as one still being deserialized.
            return this.uri.equals(other.uri);
        }
        return false;
    }

    public int hashCode()
    {
        return uri.hashCode();
    }

    /**
     * @return the namespace URI.
     */
    public String toString()
    {
        return uri;
    }

    /**
     * Compares this namespace lexicographically with another namespace.
     * @exception NullPointerException if <code>other</code> is null.
     */
    public int compareTo(Namespace other)
    {
        // NONE has the empty URI and so sorts before every other namespace.
        return this.uri.compareTo(other.uri);
    }

    /**
     * @exclude
     */
    private Object readResolve()
        throws ObjectStreamException
    {
        // Replaces the deserialized copy with the interned instance for its URI.
        return get(uri);
    }
}
