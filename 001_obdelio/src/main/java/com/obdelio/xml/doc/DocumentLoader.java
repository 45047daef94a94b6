/*
 * Builds a Document by SAX parsing with namespaces on: a handler turns prefix declarations,
 * elements, text, comments and processing instructions into a tree, moving a current tree down as
 * elements open and up as they close. Character data is buffered and flushed as one Text node
 * before the next node or element end, so chunks merge. Comments arrive only through the
 * lexical-handler property.
 */
package com.obdelio.xml.doc;

import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.name.PrefixEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Reads a {@link Document} from an XML file.
 */
public final class DocumentLoader {
    private DocumentLoader() {}

    public static Document load(File file)
        throws IOException, SAXException {
        Handler handler = new Handler();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            // Comments are reported to a lexical handler only.
            parser.setProperty("http://xml.org/sax/properties/lexical-handler",
                               handler);
            parser.parse(file, handler);
        } catch (ParserConfigurationException e) {
            // Parser setup failures are rethrown as SAXException, so callers handle one kind of
            // parse error.
            throw new SAXException(e);
        }
        return handler.document;
    }

    private static final class Handler extends DefaultHandler2 {
        public final Document document = new Document();
        private Tree current = document;
        private final ArrayList<PrefixEntry> declarations = new ArrayList<PrefixEntry>();
        private final StringBuilder text = new StringBuilder();

        @Override
        public void startPrefixMapping(String prefix, String uri) {
            // SAX reports mappings before the startElement of the element declaring them, so they
            // queue here until that element takes them.
            declarations.add(new PrefixEntry(prefix, Namespace.get(uri)));
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes atts) {
            Element element = new Element(Name.get(uri, localName),
                                          declarations.toArray(PrefixEntry.EMPTY_LIST));
            // Cleared so the next element gets only its own declarations.
            declarations.clear();
            for (int i = 0; i < atts.getLength(); ++i) {
                element.setAttribute(Name.get(atts.getURI(i), atts.getLocalName(i)),
                                     atts.getValue(i));
            }
            // Adding before changing current places the element under its parent, after any
            // pending text.
            add(element);
            current = element;
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // Flushing here keeps an element's trailing text inside it before current moves up to
            // the parent.
            add(null);
            current = current.getParent();
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // SAX may split one run of text over several calls; buffering joins them.
            text.append(ch, start, length);
        }

        @Override
        public void processingInstruction(String target, String data) {
            add(new ProcessingInstruction(target, data));
        }

        @Override
        public void comment(char[] ch, int start, int length) {
            add(new Comment(new String(ch, start, length)));
        }

        // Adds the pending text, then node if it is not null, to the current tree.
        private void add(Node node) {
            if (text.length() > 0) {
                current.insertChild(new Text(text.toString()), null);
                text.setLength(0);
            }
            if (node != null) {
                current.insertChild(node, null);
            }
        }
    }
}
