package com.obdelio.xml.name;

/**
 * Maps prefixes to namespaces and back.
 */
public interface NamespacePrefixMap extends PrefixToNamespace,
                                            NamespaceToPrefixes
{
    /**
     * The prefixes of {@link Namespace#XML Namespace.XML}.
     */
    String[] XML_PREFIXES = { "xml" };

    /**
     * The prefixes of {@link Namespace#NONE Namespace.NONE}.
     */
    String[] EMPTY_PREFIXES = { "" };
}
