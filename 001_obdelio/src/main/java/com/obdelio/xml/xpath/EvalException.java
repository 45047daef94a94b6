package com.obdelio.xml.xpath;

/**
 * Reports an expression which cannot be evaluated.
 */
public class EvalException extends Exception {
    /**
     * The message is shown to the user inside the invalidArg message of a command.
     */
    public EvalException(String message) {
	super(message);
    }
}
