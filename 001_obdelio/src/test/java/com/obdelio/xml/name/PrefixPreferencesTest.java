/*
 * Tests a prefix table that assigns a prefix to each namespace. It generates a numbered prefix
 * when the requested one is taken, refuses the XML namespace and prefixes starting with "xml", and
 * supports copying, removing and printing as xmlns declarations. Also covers merging two entry
 * lists and the fixed answers PrefixEntries gives for the XML namespace and the empty prefix.
 */
package com.obdelio.xml.name;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PrefixPreferencesTest
{
    private static final Namespace A = Namespace.get("urn:a");
    private static final Namespace B = Namespace.get("urn:b");
    private static final Namespace C = Namespace.get("urn:c");

    @Test
    void addsRemovesCopiesAndPrints()
    {
        PrefixPreferences prefs = new PrefixPreferences(
            new PrefixEntry[] { new PrefixEntry("", A), new PrefixEntry("ns", B) },
            true);
        // The explicit "ns" is placed first, so the default namespace gets "ns2".
        assertEquals("ns2", prefs.get(A));
        // "ns" belongs to B and ns2 to A, so C gets the next free one, ns3.
        assertEquals("ns3", prefs.add(C, "ns"));
        // B already has "ns"; adding it again returns that prefix and ignores "other".
        assertEquals("ns", prefs.add(B, "other"));
        assertSame(A, prefs.prefixToNamespace(""));
        // A holds both the empty default prefix and ns2.
        assertArrayEquals(new String[] { "", "ns2" }, prefs.namespaceToPrefixes(A));
        // Both refusals give null: the XML namespace cannot be added, and "xmlfoo" starts with
        // "xml".
        assertNull(prefs.add(Namespace.XML, "x"));
        assertNull(prefs.add(Namespace.get("urn:d"), "xmlfoo"));

        // The copy is separate: removing ns2 from prefs also drops A as its default, while the
        // copy keeps it.
        PrefixPreferences copy = prefs.copy();
        assertSame(A, prefs.remove("ns2"));
        assertNull(prefs.getDefaultNamespace());
        assertSame(A, copy.getDefaultNamespace());
        // One xmlns declaration per line; A no longer appears, so only B and C are printed.
        assertEquals("xmlns:ns=\"urn:b\"\nxmlns:ns3=\"urn:c\"\n", prefs.toString());
    }

    @Test
    void mergeKeepsTheFirstListsPrefixes()
    {
        // A keeps "p" from the first list and its "q" is dropped; B's "p" clashes and becomes
        // "p2".
        PrefixEntry[] merged = PrefixPreferences.merge(
            new PrefixEntry[] { new PrefixEntry("p", A) },
            new PrefixEntry[] { new PrefixEntry("q", A), new PrefixEntry("p", B) });
        // Sorted so the check does not depend on the order merge returns.
        Arrays.sort(merged);
        assertEquals("[xmlns:p=\"urn:a\", xmlns:p2=\"urn:b\"]", Arrays.toString(merged));
    }

    @Test
    void prefixEntriesFallBackForXmlAndNone()
    {
        PrefixEntries entries = new PrefixEntries(new PrefixEntry[] {
            new PrefixEntry("a", A), new PrefixEntry("b", A) });
        assertArrayEquals(new String[] { "a", "b" }, entries.namespaceToPrefixes(A));
        // The XML namespace maps to the shared XML_PREFIXES though not listed, the empty prefix
        // gives NONE when no default is listed, and an unlisted namespace gives null.
        assertSame(NamespacePrefixMap.XML_PREFIXES, entries.namespaceToPrefixes(Namespace.XML));
        assertSame(Namespace.NONE, entries.prefixToNamespace(""));
        assertNull(entries.namespaceToPrefixes(B));
    }
}
