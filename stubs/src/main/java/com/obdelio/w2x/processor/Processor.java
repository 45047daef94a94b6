// Stand-in for the converter class of the Word-to-XML converter, the maker's
// separate product, which can't be had here. It does the least of that work
// from its input: the text of the paragraphs of a DOCX file, written as XHTML.

package com.obdelio.w2x.processor;

import com.obdelio.util.FileUtil;
import com.obdelio.util.XMLText;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Converts a DOCX file to XHTML.
 */
public final class Processor {
	private static final String W_NS =
		"http://schemas.openxmlformats.org/wordprocessingml/2006/main";

	// Set by option -lang.
	private String lang;

	/**
	 * Tells where the resources of the converter are. This stand-in needs
	 * no resources.
	 */
	public static void initResolver(URL resourcesURL) {
	}

	/**
	 * Reads the options of a file, written one or more per line. Blank lines
	 * and lines beginning with '#' are skipped.
	 */
	public static String[] loadOptionsFile(File file)
		throws IOException {
		List<String> args = new ArrayList<String>();
		for (String line : Files.readAllLines(file.toPath(),
						      StandardCharsets.UTF_8)) {
			if (!line.trim().startsWith("#")) {
				parseOptions(line, args);
			}
		}
		return args.toArray(new String[args.size()]);
	}

	/**
	 * Splits options into arguments at white space; a part quoted with
	 * '...' or "..." keeps its white space.
	 *
	 * @param args null, or the list to which the arguments are added.
	 * @return the arguments of <code>args</code>, if any, then those of
	 * <code>options</code>.
	 * @exception IllegalArgumentException if a quote is not closed.
	 */
	public static String[] parseOptions(String options, List<String> args) {
		if (args == null) {
			args = new ArrayList<String>();
		}

		StringBuilder arg = null;
		char quote = 0;
		for (char c : (options + " ").toCharArray()) {
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				} else {
					arg.append(c);
				}
			} else if (Character.isWhitespace(c)) {
				if (arg != null) {
					args.add(arg.toString());
					arg = null;
				}
			} else {
				if (arg == null) {
					arg = new StringBuilder();
				}
				if (c == '"' || c == '\'') {
					quote = c;
				} else {
					arg.append(c);
				}
			}
		}
		if (quote != 0) {
			throw new IllegalArgumentException("unbalanced quote in: " +
							   options);
		}
		return args.toArray(new String[args.size()]);
	}

	/**
	 * Sets the options of the conversion. The only option is
	 * <code>-lang</code> <i>code</i>, the language of the document.
	 *
	 * @exception IllegalArgumentException if an option is not known.
	 */
	public void configure(String[] args) {
		for (int i = 0; i < args.length; ++i) {
			if ("-lang".equals(args[i]) && i + 1 < args.length) {
				lang = args[++i];
			} else {
				throw new IllegalArgumentException("unknown option \"" +
								   args[i] + "\"");
			}
		}
	}

	/**
	 * Converts a DOCX file to an XHTML file.
	 *
	 * @param progress null, or what is told each step of the conversion.
	 */
	public void process(File docxFile, File outFile, Consumer<String> progress)
		throws Exception {
		final List<String> paragraphs = new ArrayList<String>();

		if (progress != null) {
			progress.accept("reading " + docxFile);
		}
		try (ZipFile zip = new ZipFile(docxFile)) {
			ZipEntry entry = zip.getEntry("word/document.xml");
			if (entry == null) {
				throw new IOException("\"" + docxFile +
						      "\" has no word/document.xml");
			}

			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(zip.getInputStream(entry), new DefaultHandler() {
				private StringBuilder paragraph;
				private boolean inText;

				@Override
				public void startElement(String uri, String localName,
							 String qName, Attributes atts) {
					if (W_NS.equals(uri)) {
						if ("p".equals(localName)) {
							paragraph = new StringBuilder();
						} else if ("t".equals(localName)) {
							inText = true;
						} else if ("tab".equals(localName) && paragraph != null) {
							paragraph.append('\t');
						}
					}
				}

				@Override
				public void endElement(String uri, String localName,
						       String qName) {
					if (W_NS.equals(uri)) {
						if ("p".equals(localName)) {
							paragraphs.add(paragraph.toString());
							paragraph = null;
						} else if ("t".equals(localName)) {
							inText = false;
						}
					}
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					if (inText && paragraph != null) {
						paragraph.append(ch, start, length);
					}
				}
			});
		}

		if (progress != null) {
			progress.accept("writing " + outFile);
		}
		StringBuilder out = new StringBuilder();
		out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		out.append("<html xmlns=\"http://www.w3.org/1999/xhtml\"");
		if (lang != null) {
			out.append(" lang=");
			XMLText.quoteXML(lang, out);
			out.append(" xml:lang=");
			XMLText.quoteXML(lang, out);
		}
		out.append(">\n<head><title>");
		out.append(XMLText.escapeXML(
			FileUtil.setExtension(docxFile.getName(), null)));
		out.append("</title></head>\n<body>\n");
		for (String paragraph : paragraphs) {
			out.append("<p>").append(XMLText.escapeXML(paragraph)).append("</p>\n");
		}
		out.append("</body>\n</html>\n");
		Files.write(outFile.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
	}
}
