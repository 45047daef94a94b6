/*
 * Tests script commands that edit a loaded document. Arguments are XPath expressions evaluated
 * from the root element, and results are checked through the root's serialized form. Wrong
 * argument counts or types are refused with an IllegalArgumentException whose message names the
 * command and the argument.
 */
package com.obdelio.xml.xed;

import static org.junit.jupiter.api.Assertions.*;

import com.obdelio.util.Console;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.DocumentLoader;
import com.obdelio.xml.xpath.ExprContext;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptTest
{
    @TempDir
    Path dir;

    /** Runs script on the root element of a document read from xml. */
    private String run(String xml, String script) throws Exception
    {
        Path file = dir.resolve("doc.xml");
        Files.writeString(file, xml);
        Document doc = DocumentLoader.load(file.toFile());
        // Each run uses a new ExprContext and Console.
        Script.parse(script).execute(doc.getRootElement(), new ExprContext(), new Console());
        return doc.getRootElement().toString();
    }

    private void assertRefused(String message, String script)
    {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                                                  () -> run("<r a='1'><b>t</b></r>", script));
        assertEquals(message, e.getMessage());
    }

    @Test
    void eachCommandEditsTheDocument() throws Exception
    {
        // Trace: the comment and @x go; a copy of a goes after b; a copy of b goes before a[1];
        // b[2] is replaced by the two "t" texts of the a elements; a copy of b becomes the first
        // child of a[1]. Inserted nodes stay in place, so they are copied, not moved.
        assertEquals("<r><b/><a><b/>t</a>tt<a>t</a></r>",
                     run("<r x='1'><a>t</a><b/><!--d--></r>",
                         "delete(comment()) delete(@x) insert-after(a, b)"
                         + " insert-before(b, a[1]) replace(a/text(), b[2])"
                         + " insert-into(b, true, a[1])"));
    }

    @Test
    void anOmittedLastArgumentIsTheContextNode() throws Exception
    {
        // With only the node argument, the target is the context node, the root, and the copy of a
        // is appended after b.
        assertEquals("<r><a/><b/><a/></r>", run("<r><a/><b/></r>", "insert-into(a)"));
    }

    @Test
    void badArgumentsAreRefused()
    {
        // "into" must be an element or document: a text node fails that check, and an attribute
        // fails even the Node check.
        assertRefused("insert-into: cannot evaluate argument \"into\" as Element|Document",
                      "insert-into(b, false, b/text())");
        assertRefused("insert-into: cannot evaluate argument \"into\" as Node", "insert-into(b, false, @a)");
        // Then a command with no arguments, a "first" that is not a Boolean, and three arguments
        // to replace.
        assertRefused("insert-after: missing argument \"inserted\"", "insert-after()");
        assertRefused("insert-into: cannot evaluate argument \"first\" as Boolean", "insert-into(b, yes)");
        assertRefused("replace: too many arguments", "replace(b, b, b)");
    }
}
