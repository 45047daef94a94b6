package com.obdelio.xml.name;

/**
 * Maps a namespace to the prefixes that stand for it.
 */
public interface NamespaceToPrefixes
{
    /**
     * @param namespace a namespace.
     * @return the prefixes of <code>namespace</code>, preferred first, or
     * <code>null</code> if it has none.
     */
    String[] namespaceToPrefixes(Namespace namespace);
}
