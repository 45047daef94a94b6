package com.obdelio.xml.name;

import com.obdelio.util.XMLText;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * A XML name. A XML name has a namespace and a local part.
 * In this class, "namespace" is an instance of {@link Namespace} while
 * "local part" is simply a String.
 */
public final class Name implements Serializable, Comparable<Name>
{
    // Name constants for XML.
    //--------------------------------------------------------------------

    public static final Name XML_LANG;
    public static final Name LANG;
    public static final Name XML_SPACE;
    public static final Name XML_BASE;
    public static final Name XML_ID;

    public static final Name XSI_TYPE;
    public static final Name XSI_NIL;
    public static final Name XSI_SCHEMA_LOCATION;
    public static final Name XSI_NO_NAMESPACE_SCHEMA_LOCATION;

    public static final Name XI_INCLUDE;
    public static final Name XI_FALLBACK;

    // Name constants for XHTML.
    //--------------------------------------------------------------------

    public static final Name HTML;
    public static final Name SCRIPT;
    public static final Name STYLE;

    // Name constants for SVG.
    //--------------------------------------------------------------------

    public static final Name SVG;

    // Name constants for MathML.
    //--------------------------------------------------------------------

    public static final Name MATH;

    // Name constant used to represent "any name", "not a name", etc.
    //--------------------------------------------------------------------

    public static final Name ANY_NAME;
    public static final String ANY_LOCAL_PART;
    public static final Name NOT_A_NAME;
    public static final String NOT_A_LOCAL_PART;

    /**
     * Interning table: maps each name to its one shared instance, so equal names are the same
     * object and may be compared with ==.
     */
    private static final HashMap<Name, Name> names = new HashMap<Name, Name>();

    /**
     * Registers the constants before any call to get() can run, so get() hands back these exact
     * instances rather than new equal copies.
     */
    static
    {
        XML_LANG = new Name(Namespace.XML, "lang");
        names.put(XML_LANG, XML_LANG);
        LANG = new Name(Namespace.NONE, "lang");
        names.put(LANG, LANG);

        XML_SPACE = new Name(Namespace.XML, "space");
        names.put(XML_SPACE, XML_SPACE);

        XML_BASE = new Name(Namespace.XML, "base");
        names.put(XML_BASE, XML_BASE);

        XML_ID = new Name(Namespace.XML, "id");
        names.put(XML_ID, XML_ID);

        XSI_TYPE = new Name(Namespace.XSI, "type");
        names.put(XSI_TYPE, XSI_TYPE);
        XSI_NIL = new Name(Namespace.XSI, "nil");
        names.put(XSI_NIL, XSI_NIL);
        XSI_SCHEMA_LOCATION = new Name(Namespace.XSI, "schemaLocation");
        names.put(XSI_SCHEMA_LOCATION, XSI_SCHEMA_LOCATION);
        XSI_NO_NAMESPACE_SCHEMA_LOCATION =
            new Name(Namespace.XSI, "noNamespaceSchemaLocation");
        names.put(XSI_NO_NAMESPACE_SCHEMA_LOCATION,
                  XSI_NO_NAMESPACE_SCHEMA_LOCATION);

        XI_INCLUDE = new Name(Namespace.XI, "include");
        names.put(XI_INCLUDE, XI_INCLUDE);

        XI_FALLBACK = new Name(Namespace.XI, "fallback");
        names.put(XI_FALLBACK, XI_FALLBACK);

        HTML = new Name(Namespace.XHTML, "html");
        names.put(HTML, HTML);

        SCRIPT = new Name(Namespace.XHTML, "script");
        names.put(SCRIPT, SCRIPT);
        
        STYLE = new Name(Namespace.XHTML, "style");
        names.put(STYLE, STYLE);

        SVG = new Name(Namespace.SVG, "svg");
        names.put(SVG, SVG);

        MATH = new Name(Namespace.MATHML, "math");
        names.put(MATH, MATH);

        ANY_LOCAL_PART = "*";
        ANY_NAME = new Name(Namespace.ANY_NAMESPACE, ANY_LOCAL_PART);
        names.put(ANY_NAME, ANY_NAME);

        NOT_A_LOCAL_PART = "-";
        NOT_A_NAME = new Name(Namespace.NONE, NOT_A_LOCAL_PART);
        names.put(NOT_A_NAME, NOT_A_NAME);
    }

    /**
     * List of names of size <code>0</code> used as <code>return</code>
     * value.
     */
    public static final Name[] EMPTY_LIST = new Name[0];

    /**
     * Convenience method.
     * Equivalent to calling {@link #get(Namespace,String)} method with
     * <code>Namespace.NONE</code> as the value of the <code>namespace</code>
     * argument.
     * @param localPart the local part of a XML name.
     * @return a name.
     * @exception IllegalArgumentException if <code>localPart</code> is null.
     */
    public static Name get(String localPart)
    {
        return get(Namespace.NONE, localPart);
    }

    /**
     * Convenience method.
     * Equivalent to calling {@link #get(Namespace,String)} method with
     * <code>Namespace.get(uri)</code> as the value of the
     * <code>namespace</code> argument.
     * @param uri a (namespace) URI.
     * @param localPart the local part of a qualified XML name.
     * @return a (qualified) name.
     * @exception IllegalArgumentException if <code>uri</code> is null or if
     * <code>localPart</code> is null.
     */
    public static Name get(String uri, String localPart)
    {
        return get(Namespace.get(uri), localPart);
    }

    /**
     * Returns a name with the specified namespace and local part.
     * @param namespace the namespace of the name to return.
     * @param localPart the local part of the name to return.
     * @return the specified name.
     * @exception IllegalArgumentException if <code>namespace</code> is null or
     * if <code>localPart</code> is null.
     */
    public static Name get(Namespace namespace, String localPart)
    {
        // Null parts are rejected here, so equals, hashCode and compareTo never meet a null
        // namespace or local part.
        if (namespace == null)
            throw new IllegalArgumentException("null namespace");
        if (localPart == null)
            throw new IllegalArgumentException("null localPart");

        // The candidate is built outside the lock and is dropped if an equal name is already
        // registered.
        Name name = new Name(namespace, localPart);
        // Lookup and insert must happen under one lock; otherwise two threads could register two
        // distinct instances of the same name.
        synchronized(names)
        {
            Name n = names.get(name);
            if (n == null)
            {
                n = name;
                names.put(n, n);
            }
            return n;
        }
    }

    /**
     * Only get() and the static initializer create instances, which keeps the
     * one-instance-per-name rule.
     */
    private Name(Namespace namespace, String localPart)
    {
        this.namespace = namespace;
        this.localPart = localPart;
    }

    /**
     * The namespace of this name.
     *
     * <p> Use {@link #get(Namespace,String)} method to create a new instance
     * of this class.
     */
    public final Namespace namespace;

    /**
     * The local part of this name.
     */
    public final String localPart;

    public boolean equals(Object object)
    {
        if (object != null && object instanceof Name)
        {
            Name other = (Name) object;
            // Namespaces are compared by identity. This holds only because Namespace.get interns
            // them, and readResolve re-interns after deserialization.
            return namespace == other.namespace &&
                localPart.equals(other.localPart);
        }
        return false;
    }

    public int hashCode()
    {
        // Uses the identity hash of the namespace, to match the identity test in equals.
        return System.identityHashCode(namespace) ^ localPart.hashCode();
    }

    /**
     * Parses a string and returns the corresponding name.
     *
     * @return <code>null</code> if <code>str</code> is not syntactically
     * correct.
     */
    public static Name fromString(String str)
    {
        int length = str.length();
        if (length == 0)
            return null;

        if (str.charAt(0) == '{')
        {
            // The namespace is enclosed in curly braces.

            int i = str.lastIndexOf('}');
            // No closing brace at all. i cannot be 0, since position 0 holds '{'.
            if (i <= 0)
                return null;

            // i now points just past the last '}'. For example, "{uri}" gives i == length, which
            // has no local part and is rejected.
            ++i;
            if (i == length)
                return null;

            String namespace = str.substring(1, i-1);
            String localName = str.substring(i);

            // "{}b" means no namespace. The local part gets the same isName test as an unbraced
            // string.
            if (namespace.length() == 0)
            {
                if (! XMLText.isName(localName))
                    return null;
                return get(localName);
            }

            // A URI made only of whitespace is rejected, because Namespace.get would trim it to
            // the empty URI.
            if (namespace.trim().length() == 0 ||
                ! XMLText.isNCName(localName))
            {
                return null;
            }
            return get(namespace, localName);
        }
        else if (str.startsWith("xml:"))
        {
            // For "xml:lang", this gives "lang" in the XML namespace. The prefix is fixed and
            // needs no declaration.
            String localName = str.substring(4);
            if (! XMLText.isNCName(localName))
                return null;
            return get(Namespace.XML, localName);
        }
        else
        {
            if (! XMLText.isName(str))
                return null;
            return get(str);
        }
    }

    /**
     * @return the result of calling {@link #format(boolean,NamespaceToPrefixes)
     * format(true, null)}.
     */
    public String toString()
    {
        // Produces the forms that fromString reads back: "a", "xml:a" or "{uri}a".
        if (namespace == Namespace.NONE)
            return localPart;

        if (namespace == Namespace.XML)
            return "xml:" + localPart;

        StringBuilder builder = new StringBuilder();
        builder.append('{');
        builder.append(namespace.uri);
        builder.append('}');
        builder.append(localPart);
        return builder.toString();
    }

    /**
     * Compares this name lexicographically with another name.
     * If both names have the same namespace, their local parts are
     * compared; otherwise their namespaces are compared.
     * @see Namespace#compareTo(Namespace)
     * @exception NullPointerException if <code>other</code> is null.
     */
    public int compareTo(Name other)
    {
        // The identity test is enough because equal namespaces are the same instance. Names in the
        // same namespace are ordered by local part; otherwise the namespace URIs decide the order.
        if (this.namespace == other.namespace)
            return this.localPart.compareTo(other.localPart);
        else
            return this.namespace.compareTo(other.namespace);
    }

    /**
     * @exclude
     */
    private Object readResolve()
        throws ObjectStreamException
    {
        // A deserialized name and its namespace are fresh objects. Both are re-interned so
        // identity comparisons keep working.
        return Name.get(Namespace.get(namespace.uri), localPart);
    }

    /**
     * Parses a string and returns the corresponding qualified name.
     *
     * <p> If <code>str</code> doesn't start with a prefix, the returned
     * name is:
     * <ul>
     * <li> <code>Name.get(Namespace.NONE, local_part)</code>
     * if <code>unqualifiedNone</code> is <code>true</code>,
     * <li> <code>Name.get(prefixes.prefixToNamespace(""), local_part)</code>
     * if such namespace exists,
     * <li> <code>Name.get(Namespace.NONE, local_part)</code> otherwise.
     * </ul>
     *
     * @param str the qualified name to parse.
     * @param unqualifiedNone if true, an unprefixed <code>str</code> is
     * always in the <code>NONE</code> namespace; otherwise the default
     * namespace specified by <code>prefixes</code>, if any, is used.
     * @param prefixes the
     * {@link com.obdelio.xml.name.PrefixToNamespace#prefixToNamespace(String)
     * prefixToNamespace} method of this object is used to map a prefix to the
     * corresponding namespace
     * @return the qualified name which has been parsed, or <code>null</code>
     * if <code>str</code> cannot be parsed as a qualified name or if its
     * prefix cannot be mapped to a namespace.
     */
    public static Name parse(
        String str, boolean unqualifiedNone, PrefixToNamespace prefixes)
    {
        String prefix, local;

        // Only the first colon splits. With "a:b:c", the local part is "b:c", which fails the
        // NCName test.
        int i = str.indexOf(':');
        if (i < 0)
        {
            prefix = "";
            local = str;

            if (! XMLText.isNCName(local))
                return null;
        }
        else
        {
            // A leading or trailing colon, as in ":a" or "a:", leaves one part empty.
            if (i == 0 || i == str.length()-1)
                return null;

            prefix = str.substring(0, i);
            local = str.substring(i+1);

            if (! XMLText.isNCName(prefix) || ! XMLText.isNCName(local))
                return null;
        }

        Namespace namespace;
        if (prefix.length() == 0)
        {
            // An unprefixed name falls back to NONE when no default namespace is known. An unknown
            // non-empty prefix instead makes parse return null.
            if (unqualifiedNone)
                namespace = Namespace.NONE;
            else
            {
                namespace =
                    prefixes == null ? null : prefixes.prefixToNamespace("");
                if (namespace == null)
                    namespace = Namespace.NONE;
            }
        }
        else if ("xml".equals(prefix))
            namespace = Namespace.XML;
        else
        {
            namespace =
                prefixes == null ? null : prefixes.prefixToNamespace(prefix);
            if (namespace == null)
                return null;
        }

        return Name.get(namespace, local);
    }

    /**
     * If <code>unqualifiedNone</code> is <code>true</code>, the empty prefix
     * is never used to format this name. If <code>unqualifiedNone</code> is
     * <code>false</code>, the first prefix returned by <code>prefixes</code>,
     * possibly the empty one, is used. Other use:
     * see {@link #parse(String,boolean,PrefixToNamespace) parse} method.
     *
     * If <code>prefixes</code> is null or the namespace of this name is not
     * associated with a usable prefix in <code>prefixes</code> this name is
     * returned in the form returned by {@link #toString()}.
     */
    public String format(
        boolean unqualifiedNone, NamespaceToPrefixes prefixes)
    {
        // Names in NONE never take a prefix and never need prefixes.
        if (namespace == Namespace.NONE)
            return localPart;

        String prefix = null;
        if (namespace == Namespace.XML)
            prefix = "xml";
        else
        {
            // A null prefixes argument, or a namespace it does not map, ends in the braced
            // toString form.
            String[] prefixes2 =
                prefixes == null ? null : prefixes.namespaceToPrefixes(namespace);
            if (prefixes2 != null)
            {
                for (int i = 0; i < prefixes2.length; i++)
                {
                    prefix = prefixes2[i];
                    // Takes the first prefix, except that empty prefixes are skipped when
                    // unqualifiedNone is true. With {"", "h"}, true yields "h:x" and false yields
                    // "x".
                    if (prefix.length() > 0 || ! unqualifiedNone)
                        break;
                    // Resets prefix so a skipped "" is not used after the loop ends.
                    prefix = null;
                }
            }

            if (prefix == null)
                return toString();
        }

        StringBuilder builder = new StringBuilder();
        if (prefix.length() > 0)
        {
            builder.append(prefix);
            builder.append(':');
        }
        builder.append(localPart);
        return builder.toString();
    }
}
