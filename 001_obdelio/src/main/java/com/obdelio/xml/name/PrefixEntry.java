package com.obdelio.xml.name;

import com.obdelio.util.XMLText;

import java.io.Serializable;

/**
 * A prefix entry.
 */
public final class PrefixEntry implements Serializable, Comparable<PrefixEntry>
{
    /**
     * Creates a prefix entry.
     * @param prefix "" or an NCName.
     * @param namespace the namespace.
     */
    public PrefixEntry(String prefix, Namespace namespace)
    {
        this.prefix = prefix;
        this.namespace = namespace;
    }

    /**
     * Prefix ("" or NCName) in this entry.
     */
    public final String prefix;

    /**
     * Namespace in this entry.
     */
    public final Namespace namespace;

    /**
     * List of prefix entries of size <code>0</code> used as <code>return</code>
     * value.
     */
    public static final PrefixEntry [] EMPTY_LIST = new PrefixEntry[0];

    public int hashCode()
    {
        // Hashes the prefix only, matching equals, so entries with one prefix and different
        // namespaces collide in hashed sets.
        return prefix.hashCode();
    }

    /**
     * Two prefix entries with identical prefixes are considered equal by this
     * method.
     */
    public boolean equals(Object object)
    {
        if (object != null && object instanceof PrefixEntry)
        {
            PrefixEntry other = (PrefixEntry) object;
            // The namespace is ignored, so a set of entries keeps at most one binding per prefix.
            return this.prefix.equals(other.prefix);
        }
        return false;
    }

    /**
     * @return
     * <xmp>xmlns:<i>prefix</i>="<i>namespace-uri</i>"</xmp>
     * where <code>quoteXML</code> has been used to quote
     * <i>namespace-uri</i>.
     */
    public String toString()
    {
        StringBuilder builder = new StringBuilder("xmlns");
        // The empty prefix gives the default declaration, xmlns="uri".
        if (prefix.length() > 0)
        {
            builder.append(':');            
            builder.append(prefix);
        }

        builder.append('=');
        XMLText.quoteXML(namespace.uri, builder);

        return builder.toString();
    }

    public int compareTo(PrefixEntry other)
    {
        // Orders by prefix only, consistent with equals. "" sorts first.
        return prefix.compareTo(other.prefix);
    }
}
