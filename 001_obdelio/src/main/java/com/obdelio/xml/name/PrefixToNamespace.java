package com.obdelio.xml.name;

/**
 * Maps a namespace prefix to the namespace it stands for.
 */
public interface PrefixToNamespace
{
    /**
     * @param prefix "" for the default namespace, or an NCName.
     * @return the namespace, or <code>null</code> if <code>prefix</code> is
     * not declared.
     */
    Namespace prefixToNamespace(String prefix);
}
