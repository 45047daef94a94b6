/*
 * Tests the XPath parser and evaluator on one document loaded once for the class. Covers
 * system-property for xsl names and Java system properties, location paths with prefixes,
 * predicates, attributes, comments and parent steps. Also shows which bad expressions fail when
 * parsed and which only when evaluated. Prefixes resolve through the namespace declarations on the
 * root, the context node of every expression.
 */
package com.obdelio.xml.xpath;

import static org.junit.jupiter.api.Assertions.*;

import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.DocumentLoader;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.XNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XPathTest
{
    private static Element root;

    @BeforeAll
    static void load(@TempDir Path dir) throws Exception
    {
        Path file = dir.resolve("doc.xml");
        // The root declares the xsl and h prefixes used by the expressions; "u" is never declared.
        Files.writeString(file, "<r xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
                          + " xmlns:h='urn:h'><h:p id='1'>one<b>B</b></h:p>"
                          + "<!--c--><h:p id='2'>two</h:p><b>C</b></r>");
        Document doc = DocumentLoader.load(file.toFile());
        root = doc.getRootElement();
    }

    /**
     * makeStringExpr turns the result into a string; for "." that is all descendant text joined.
     */
    private static String string(String expr) throws Exception
    {
        return XPathParser.parse(expr).makeStringExpr().eval(root, new ExprContext());
    }

    /** The string values of the nodes selected by expr, joined by "|". */
    private static String nodes(String expr) throws Exception
    {
        // A node-set result comes back as an XNode array.
        XNode[] nodes = (XNode[]) XPathParser.parse(expr).evaluate(root, new ExprContext());
        return Arrays.stream(nodes).map(XNode::getValue).collect(Collectors.joining("|"));
    }

    @Test
    void systemProperty() throws Exception
    {
        // An xsl name is answered by the engine, a plain name reads the Java system property, and
        // an unknown xsl name or undeclared prefix gives "" rather than an error.
        assertEquals("Example Vendor", string("system-property('xsl:vendor')"));
        assertEquals(System.getProperty("java.version"), string("system-property(\"java.version\")"));
        assertEquals("", string("system-property('xsl:unknown')"));
        assertEquals("", string("system-property('nope:vendor')"));
    }

    @Test
    void locationPaths() throws Exception
    {
        assertEquals("oneB|two", nodes("h:p"));
        assertEquals("B|C", nodes("//b"));
        // A space after the leading slash is accepted.
        assertEquals("two", nodes("/ r/h:p[2]"));
        // [1] applies to each parent's b children, so both b elements match, not just the first in
        // the document.
        assertEquals("B|C", nodes("//b[1]"));
        assertEquals("1|2", nodes("h:p/@*"));
        assertEquals("2", nodes("h:p[2]/@id"));
        assertEquals("c", nodes("comment()"));
        // Only the first h:p has a b, so going back to its parent yields the single text "one".
        assertEquals("one", nodes("h:p/b/../text()"));
        // A position beyond the matches gives an empty set, not an error.
        assertEquals("", nodes("h:p[3]"));
        assertEquals("oneBtwoC", string("."));
    }

    @Test
    void errors()
    {
        // An unknown function, the predicate a[x] and an unterminated literal fail in parse; the
        // undeclared prefix u parses and fails only at evaluation.
        assertThrows(ParseException.class, () -> XPathParser.parse("unknown('x')"));
        assertThrows(ParseException.class, () -> XPathParser.parse("a[x]"));
        assertThrows(ParseException.class, () -> XPathParser.parse("'open"));
        assertThrows(EvalException.class, () -> string("u:p"));
    }
}
