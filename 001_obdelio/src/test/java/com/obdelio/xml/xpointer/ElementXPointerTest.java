/*
 * Tests element() pointers: an optional id, then child-element positions counted from 1, resolved
 * against a loaded document. Any missing id or step gives null, and a context passed in replaces
 * the document's own id lookup.
 */
package com.obdelio.xml.xpointer;

import static org.junit.jupiter.api.Assertions.*;

import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.DocumentLoader;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElementXPointerTest
{
    private static Document doc;

    @BeforeAll
    static void load(@TempDir Path dir) throws Exception
    {
        Path file = dir.resolve("doc.xml");
        // Steps count elements only, so the comment and text are skipped: steps 1/2/1 give doc,
        // then b, then c.
        Files.writeString(file, "<doc><!-- c --><a/>text<b xml:id='s1'>"
                          + "<c/><d><e>E</e></d></b></doc>");
        doc = DocumentLoader.load(file.toFile());
    }

    private static String find(String id, int... steps)
    {
        Node[] nodes = new ElementXPointer(id, steps).findNodes(doc, null);
        // The local name of the first node found, or null when nothing is found.
        return (nodes == null) ? null : ((Element) nodes[0]).name.localPart;
    }

    @Test
    void findsElementsByPositionAndId()
    {
        assertEquals("c", find(null, 1, 2, 1));
        assertEquals("b", find("s1"));
        // From s1, which is b, step 2 is d and step 1 under it is e.
        assertEquals("e", find("s1", 2, 1));
        assertEquals("element(s1/2/1)", new ElementXPointer("s1", new int[] {2, 1}).toString());
    }

    @Test
    void missingIdOrStepGivesNull()
    {
        assertNull(find("nope"));
        // doc has only two child elements, there is a single root, and position 0 matches nothing.
        assertNull(find(null, 1, 3));
        assertNull(find(null, 2));
        assertNull(find("s1", 0));
    }

    @Test
    void usesTheContextHandedIn()
    {
        Element a = doc.getRootElement().getChildElement(0);
        // With this context, "x" resolves to a, and s1 gives null although the document holds it,
        // so the document's xml:id is not consulted.
        ElementXPointer.Context context = (document, id) -> "x".equals(id) ? a : null;
        assertArrayEquals(new Node[] { a },
                          new ElementXPointer("x").findNodes(doc, context));
        assertNull(new ElementXPointer("s1").findNodes(doc, context));
    }
}
