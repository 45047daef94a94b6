package com.obdelio.xml.xpath;

/**
 * Reports an expression which cannot be parsed.
 */
public class ParseException extends Exception {
    /**
     * The messages of XPathParser and Script give a one-based position in the text.
     */
    public ParseException(String message) {
	super(message);
    }
}
