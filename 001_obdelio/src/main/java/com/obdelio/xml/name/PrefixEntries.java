package com.obdelio.xml.name;

import com.obdelio.util.StringList;

/**
 * A list of prefix entries used as a simple implementation of
 * {@link NamespacePrefixMap NamespacePrefixMap}. The data structure which
 * backs instances of this class is a simple array.
 */
public final class PrefixEntries implements NamespacePrefixMap
{
    public PrefixEntries(String prefix, Namespace namespace)
    {
        this(new PrefixEntry [] { new PrefixEntry(prefix, namespace) });
    }

    public PrefixEntries(PrefixEntry[] entries)
    {
        // Keeps the caller's array itself, so later changes to that array show through this map.
        this.entries = entries;
    }

    /**
     * Entries contained in this object.
     */
    public final PrefixEntry[] entries;

    /**
     * @param prefix "" to get the default namespace, "xml" to get the XML
     * namespace, or an NCName other than "xml" denoting a namespace prefix.
     * @return the namespace corresponding to <code>prefix</code>, or
     * <code>null</code> if a namespace has not been declared for
     * <code>prefix</code>.
     */
    public Namespace prefixToNamespace(String prefix)
    {
        // The first matching entry wins, so a declared "" or "xml" entry overrides the fallbacks
        // below.
        for (PrefixEntry e : entries)
        {
            if (e.prefix.equals(prefix))
                return e.namespace;
        }

        if ("xml".equals(prefix))
        {
            // Special case, see XML Namespaces specification.
            return Namespace.XML;
        }
        else if ("".equals(prefix))
        {
            // Special case, see XML Namespaces specification.
            return Namespace.NONE;
        }

        return null;
    }

    /**
     * @param namespace a namespace.
     * @return an array which contains one prefix per prefix entry associated
     * with <code>namespace</code>, or the array returned by
     * {@link NamespacePrefixMap#XML_PREFIXES XML_PREFIXES} if
     * <code>namespace</code> is equal to {@link Namespace#XML Namespace.XML},
     * or the array returned by
     * {@link NamespacePrefixMap#EMPTY_PREFIXES EMPTY_PREFIXES} if
     * <code>namespace</code> is equal to {@link Namespace#NONE Namespace.NONE},
     * or otherwise null (signals an error).
     */
    public String[] namespaceToPrefixes(Namespace namespace)
    {
        String[] prefixes = null;

        for (PrefixEntry e : entries)
        {
            // Identity comparison relies on namespaces being interned.
            if (namespace == e.namespace)
            {
                // Prefixes keep the order of entries, and duplicate entries give duplicate
                // prefixes.
                if (prefixes == null)
                    prefixes = new String [] { e.prefix };
                else
                    prefixes = StringList.append(prefixes, e.prefix);
            }
        }

        // The fallbacks below apply only when no entry maps the namespace.
        if (prefixes != null)
            return prefixes;

        if (namespace == Namespace.XML)
        {
            // Special case, see XML Namespaces specification.
            return XML_PREFIXES;
        }
        else if (namespace == Namespace.NONE)
        {
            // Special case, see XML Namespaces specification.
            return EMPTY_PREFIXES;
        }

        return null;
    }
}
