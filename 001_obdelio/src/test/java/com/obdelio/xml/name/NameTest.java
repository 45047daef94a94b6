/*
 * Tests parsing qualified names against a prefix map, formatting them back with or without
 * prefixes, and the "{uri}local" string form. Names and namespaces are interned, so equal ones
 * compare as the same object.
 */
package com.obdelio.xml.name;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NameTest
{
    private static final Namespace H = Namespace.get("urn:h");

    @Test
    void parsesFormatsAndReadsBack()
    {
        PrefixEntries map = new PrefixEntries("h", H);

        // "h" maps to urn:h, so the parsed name is the same object that Name.get returns.
        Name p = Name.parse("h:p", false, map);
        assertSame(Name.get("urn:h", "p"), p);
        assertEquals("h:p", p.format(true, map));
        // Without a map the namespace is written in braces; the xml prefix is the exception and
        // formats as xml:lang even with no map.
        assertEquals("{urn:h}p", p.format(true, null));
        assertEquals("{urn:h}p", p.toString());
        assertSame(p, Name.fromString(p.toString()));
        assertSame(Name.XML_LANG, Name.fromString("xml:lang"));
        assertEquals("xml:lang", Name.XML_LANG.format(true, null));
        // URIs are trimmed before interning: spaces around the XML namespace still give
        // Namespace.XML.
        assertSame(Namespace.XML, Namespace.get(" http://www.w3.org/XML/1998/namespace "));
    }

    @Test
    void invalidNamesAndUnknownPrefixesGiveNull()
    {
        PrefixEntries map = new PrefixEntries("h", H);
        // An unknown prefix, an empty local part, two colons or a leading digit give null rather
        // than an exception.
        assertNull(Name.parse("u:p", false, map));
        assertNull(Name.parse("h:", false, map));
        assertNull(Name.parse("a:b:c", false, map));
        assertNull(Name.parse("1a", false, map));
        assertNull(Name.fromString("{urn:h}"));
        assertNull(Name.fromString("{ }a"));
        assertNull(Name.fromString("xml:"));
        assertNull(Name.fromString("a b"));
    }

    @Test
    void defaultNamespaceAppliesUnlessUnqualifiedNone()
    {
        // The empty prefix makes urn:h the default namespace.
        PrefixEntries map = new PrefixEntries("", H);
        assertSame(H, Name.parse("p", false, map).namespace);
        // With the second argument true, an unprefixed name stays in no namespace despite the
        // default.
        assertSame(Namespace.NONE, Name.parse("p", true, map).namespace);
        // Formatting with false writes a name in the default namespace with no prefix.
        assertEquals("p", Name.get(H, "p").format(false, map));
    }
}
