package com.obdelio.xml.name;

import com.obdelio.util.XMLText;

import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * User preferences in the matter of the handling of the namespaces and
 * prefixes of a document e.g., which namespaces should be declared at the
 * top of the document.
 */
public final class PrefixPreferences implements NamespacePrefixMap
{
    public static final PrefixPreferences INSTANCE =
        new PrefixPreferences();

    public PrefixPreferences()
    {
        this(null, false);
    }

    /**
     * Creates user preferences in the matter of namespaces and prefixes.
     * @param entries list of initial prefix entries; may be null.
     * @param useDefaultNamespace if true, the namespace of an entry in
     * <code>entries</code> whose prefix is the empty string becomes the
     * default namespace of these preferences.
     */
    public PrefixPreferences(
        PrefixEntry[] entries, boolean useDefaultNamespace)
    {
        // A null array leaves the preferences empty.
        if (entries != null)
            this.add(entries, useDefaultNamespace);
    }

    /**
     * Returns a copy of these preferences.
     */
    public PrefixPreferences copy()
    {
        PrefixPreferences prefs = new PrefixPreferences();
        // The clones are shallow, but the keys and values (strings and interned namespaces) never
        // change, so the copy and the original evolve independently.
        prefs.prefixToNs = (HashMap) prefixToNs.clone();
        prefs.nsToPrefix = (IdentityHashMap) nsToPrefix.clone();
        prefs.defaultNamespace = this.defaultNamespace;

        return prefs;
    }

    /**
     * Adds some prefix entries to these user preferences.
     * The namespace of an entry whose prefix is the empty string is added
     * using "ns" as its suggested prefix.
     *
     * @param entries entries to add to these preferences.
     *
     * @param useDefaultNamespace if true and if these preferences do not
     * have a default namespace yet, the namespace of the first entry
     * successfully added whose prefix is the empty string becomes the
     * default namespace.
     */
    public void add(PrefixEntry[] entries, boolean useDefaultNamespace)
    {
        // Pass 1: does not handle the prefix entry whose prefix is "".
        for (PrefixEntry e : entries)
        {
            // Explicit prefixes are placed first so they keep their names. Namespaces from ""
            // entries then take "ns", "ns2" and so on, avoiding those names.
            if (e.prefix.length() > 0)
                add(e.namespace, e.prefix);
        }

        // Pass 2: handles the prefix entry whose prefix is "".
        for (PrefixEntry e : entries)
        {
            // add returns the existing prefix when pass 1 already mapped this namespace. Such a
            // namespace can still become the default.
            if (e.prefix.length() == 0 &&
                add(e.namespace, "ns") != null &&
                useDefaultNamespace && defaultNamespace == null)
            {
                defaultNamespace = e.namespace;
            }
        }
    }

    /**
     * Adds a prefix entry to these preferences.
     * If there exists already a prefix associated with
     * <code>namespace</code>, this prefix is returned and nothing is added.
     * @param namespace the namespace to add to these preferences.
     * @param prefix an NCName which should be used as a prefix for
     * <code>namespace</code>; ignored if it is not an NCName or if it
     * begins with "xml" (case-insensitive). This suggested prefix is changed
     * by appending a number to it if it is already in use.
     * @return prefix associated with <code>namespace</code>, or
     * <code>null</code> if <code>namespace</code> is NONE or XML or if
     * <code>prefix</code> cannot be used.
     */
    public String add(Namespace namespace, String prefix)
    {
        // A namespace keeps the prefix it was given first. A new suggestion for it is ignored.
        String prefix2 = nsToPrefix.get(namespace);
        if (prefix2 != null)
            return prefix2;

        // NONE and XML never enter either map.
        if (namespace == Namespace.NONE || namespace == Namespace.XML)
        {
            // Read the XML Namespaces 1.0 specification!
            return null;
        }

        if (! XMLText.isNCName(prefix))
        {
            // Suggested prefix is not an NCName. Fail.
            return null;
        }

        // Rejects "xml", "XMLfoo" and similar prefixes. Prefixes shorter than three characters
        // never match here. As a result, "xml" is never stored as a prefix.
        if (prefix.regionMatches(true, 0, "xml", 0, 3))
            return null;

        Namespace ns = prefixToNs.get(prefix);
        if (ns != null)
        {
            // Compute a new prefix.

            int prefixLength = prefix.length();
            // Finds the largest numeric suffix in use for this prefix. With "ns", "ns2" and "ns5"
            // present, the result is "ns6". With only "ns" present, the result is "ns2".
            int maxcount = -1;

            for (String s : nsToPrefix.values())
            {
                if (s.indexOf(prefix) == 0 && s.length() != prefixLength)
                {
                    int n = -1;
                    // Suffixes that are not numbers, such as in "nsx", leave n at -1 and are
                    // ignored.
                    try { n = Integer.parseInt(s.substring(prefixLength)); }
                    catch (NumberFormatException ex) {}

                    if (n > maxcount)
                        maxcount = n;
                }
            }

            if (maxcount < 1)
                maxcount = 1;

            prefix = prefix + Integer.toString(maxcount+1);
        }

        // Both maps are always updated together and hold the same pairs in opposite directions.
        nsToPrefix.put(namespace, prefix);
        prefixToNs.put(prefix, namespace);

        return prefix;
    }

    /**
     * Removes a namespace/prefix entry by its prefix.
     * @return the namespace associated with <code>prefix</code>, or
     * <code>null</code>.
     */
    public Namespace remove(String prefix)
    {
        Namespace namespace = prefixToNs.remove(prefix);
        if (namespace != null)
        {
            // Keeps the reverse map in step. A namespace that is no longer mapped cannot stay the
            // default.
            nsToPrefix.remove(namespace);

            if (namespace == defaultNamespace)
                defaultNamespace = null;
        }

        return namespace;
    }

    /**
     * Removes a namespace/prefix entry by its namespace.
     * @return the prefix associated with <code>namespace</code>, or
     * <code>null</code>.
     */
    public String remove(Namespace namespace)
    {
        String prefix = nsToPrefix.remove(namespace);
        if (prefix != null)
        {
            prefixToNs.remove(prefix);

            if (namespace == defaultNamespace)
                defaultNamespace = null;
        }

        return prefix;
    }

    /**
     * Removes all the namespace/prefix entries in these preferences.
     */
    public void clear()
    {
        prefixToNs.clear();
        nsToPrefix.clear();
        defaultNamespace = null;
    }

    /**
     * Returns the namespace associated with a specific prefix.
     */
    public Namespace get(String prefix)
    {
        return prefixToNs.get(prefix);
    }

    /**
     * Returns the prefix associated with a specific namespace.
     */
    public String get(Namespace namespace)
    {
        return nsToPrefix.get(namespace);
    }

    /**
     * Returns the number of prefix entries in these preferences.
     */
    public int size()
    {
        // Both maps have the same size because they hold the same pairs.
        return nsToPrefix.size();
    }

    /**
     * Returns a list of prefix entries corresponding to these preferences.
     * If these preferences are empty the returned list is empty.
     */
    public PrefixEntry[] getAll()
    {
        PrefixEntry[] entries = new PrefixEntry [nsToPrefix.size()];
        int n = 0;

        // IdentityHashMap iteration order is unspecified, so the order of the returned entries is
        // too.
        for (Map.Entry<Namespace, String> e : nsToPrefix.entrySet())
            entries[n++] = new PrefixEntry(e.getValue(), e.getKey());

        return entries;
    }

    /**
     * Sets the default namespace of these user preferences.
     * @param namespace the namespace which must be associated with an empty
     * prefix when the resulting document is serialized as text. May by
     * <code>null</code> to specify that there is no default namespace.
     * @return <code>false</code> if <code>namespace</code> is not mapped by
     * these preferences.
     */
    public boolean setDefaultNamespace(Namespace namespace)
    {
        // Only a mapped namespace may be the default, so namespaceToPrefixes can always pair ""
        // with a real prefix.
        if (namespace != null && nsToPrefix.get(namespace) == null)
            return false;

        defaultNamespace = namespace;

        return true;
    }

    /**
     * Returns the default namespace of these user preferences, or
     * <code>null</code> if these preferences do no have a default
     * namespace.
     */
    public Namespace getDefaultNamespace()
    {
        return defaultNamespace;
    }

    /**
     * The namespace which must be associated with an empty prefix when
     * the resulting document is serialized as text.
     * @see #setDefaultNamespace
     */
    private Namespace defaultNamespace;

    /**
     * Returns a String which contains the namespace/prefix entries contained
     * in these preferences and their default namespace, if any.
     */
    public String toString()
    {
        StringBuilder builder = new StringBuilder();

        Namespace defaultNs = getDefaultNamespace();
        if (defaultNs != null)
        {
            builder.append("xmlns=");
            XMLText.quoteXML(defaultNs.uri, builder);
            builder.append('\n');
        }

        PrefixEntry[] entries = getAll();
        // Sorts by prefix so the output is stable despite the unordered map.
        if (entries.length > 1)
            Arrays.sort(entries);

        for (PrefixEntry e : entries)
        {
            builder.append("xmlns:");
            builder.append(e.prefix);
            builder.append('=');
            XMLText.quoteXML(e.namespace.uri, builder);
            builder.append('\n');
        }

        return builder.toString();
    }

    // Contents.
    //--------------------------------------------------------------------

    private HashMap<String, Namespace> prefixToNs = new HashMap<String, Namespace>();

    /**
     * Keyed by identity, which is valid because namespaces are interned.
     */
    private IdentityHashMap<Namespace, String> nsToPrefix = new IdentityHashMap<Namespace, String>();

    /**
     * @param prefix "" to get the default namespace, "xml" to get the XML
     * namespace, or an NCName other than "xml" denoting a namespace prefix.
     * @return the namespace corresponding to <code>prefix</code>.
     * If these preferences do no have a default namespace, <code>null</code>
     * is returned if a namespace has not been declared for
     * <code>prefix</code>.
     * @exception NullPointerException if <code>prefix</code> is null.
     */
    public Namespace prefixToNamespace(String prefix)
    {
        // The default namespace takes precedence over any mapping for "".
        if (prefix.length() == 0 && defaultNamespace != null)
            return defaultNamespace;

        Namespace namespace = prefixToNs.get(prefix);
        // add never stores "xml", so this fallback is the only way "xml" resolves.
        if (namespace == null && "xml".equals(prefix))
        {
            // Special case, see XML Namespaces specification.
            return Namespace.XML;
        }

        return namespace;
    }

    /**
     * @param namespace a namespace.
     * @return an array which contains no more than two prefixes associated
     * with <code>namespace</code>: the default prefix ("") if
     * <code>namespace</code> is equal to the default namespace of these user
     * preferences; non "" prefix associated with <code>namespace</code> in
     * these user preferences. The non "" prefix in the array is usually the
     * only returned prefix. The array returned by
     * {@link NamespacePrefixMap#XML_PREFIXES XML_PREFIXES} is returned if
     * <code>namespace</code> is equal to {@link Namespace#XML Namespace.XML}
     * and if no prefix is associated with this namespace in these user
     * preferences, or otherwise null is returned (signals an error).
     */
    public String[] namespaceToPrefixes(Namespace namespace)
    {
        String prefix = nsToPrefix.get(namespace);
        if (prefix == null)
        {
            // NONE is never mapped, so it yields null here. Name.format handles NONE before
            // asking.
            if (namespace == Namespace.XML)
            {
                // Special case, see XML Namespaces specification.
                return XML_PREFIXES;
            }
            return null;
        }

        // "" comes first, so Name.format with unqualifiedNone false writes the default namespace
        // without a prefix.
        if (namespace == defaultNamespace)
            return new String [] { "", prefix };
        else
            return new String [] { prefix };
    }

    /**
     * Merges two lists of namespace/prefix entries into one list of entries.
     *
     * @param entries1 entries; may be null or empty.
     * @param entries2 entries; may be null or empty.
     * @return a merged list of entries. Namespace and prefixes listed in
     * <code>entries1</code> have preference. NONE and XML namespaces are
     * excluded. Empty prefixes are also excluded.
     * If either <code>entries1</code> or <code>entries2</code> is
     * <code>null</code> or empty the other list, as is, is returned.
     */
    public static PrefixEntry[] merge(
        PrefixEntry entries1[], PrefixEntry entries2[])
    {
        // When one side is empty, the other array is returned unfiltered, including any NONE, XML
        // or empty-prefix entries.
        if (entries1 == null || entries1.length == 0)
            return entries2;
        if (entries2 == null || entries2.length == 0)
            return entries1;

        PrefixPreferences prefs = new PrefixPreferences();

        // entries1 is added first, so its prefixes win. A namespace repeated in entries2 keeps its
        // entries1 prefix, and a prefix clash in entries2 gets a number appended.
        for (PrefixEntry e : entries1)
            prefs.add(e.namespace, e.prefix);

        for (PrefixEntry e : entries2)
            prefs.add(e.namespace, e.prefix);

        return prefs.getAll();
    }
}
