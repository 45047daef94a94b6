package com.obdelio.xml.xed;

import com.obdelio.util.Console;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.XNode;
import com.obdelio.xml.xpath.EvalException;
import com.obdelio.xml.xpath.ExprContext;
import com.obdelio.xml.xpath.ParseException;
import com.obdelio.xml.xpath.XPathParser;

/**
 * A command of a {@link Script}.
 */
abstract class Command {
    public abstract void executeCommand(Object[] args, 
	XNode contextNode, ExprContext contextExprContext, 
	Script contextScript, Console contextConsole) 
	throws IllegalArgumentException;

    /**
     * Reads the arguments of a command call.
     *
     * @param args the text of each argument given in the call.
     * @param argSpec a triple per argument: its name; its type,
     * <code>XNode*</code>, <code>Node*</code>, <code>Node</code> or
     * <code>Boolean</code>; its default value, null for a required argument,
     * <code>(context node)</code>, or the text of a value.
     * @return the value of each argument, as an XNode array, a Node array, a
     * Node or a Boolean.
     * @exception IllegalArgumentException if an argument is missing, or
     * does not evaluate as its type.
     */
    protected static Object[] parseArguments(Object[] args, String[] argSpec,
	String commandName, XNode contextNode, ExprContext contextExprContext,
	Script contextScript) 
	throws IllegalArgumentException {
	// Three strings per argument: a spec of 6 entries describes 2 arguments.
	int count = argSpec.length / 3;
	if (args.length > count) {
	    throw new IllegalArgumentException(Msg.msg("tooManyArgs", commandName));
	}

	Object[] argv = new Object[count];
	for (int i = 0; i < count; ++i) {
	    String name = argSpec[3*i];
	    String type = argSpec[3*i + 1];
	    // An omitted argument takes its default; a null default means the argument is required.
	    String arg = (i < args.length) ? (String) args[i] : argSpec[3*i + 2];
	    if (arg == null) {
		throw new IllegalArgumentException(
		    Msg.msg("missingArg", commandName, name));
	    }

	    Object value;
	    // "(context node)" is special only as a default; the same text given in a call is
	    // evaluated as XPath.
	    if (i >= args.length && "(context node)".equals(arg)) {
		value = new XNode[] { contextNode };
	    } else if ("Boolean".equals(type)) {
		// Any other text leaves value null, which convert turns into the cannotEvaluateArgAs
		// error.
		value = "true".equals(arg) ? Boolean.TRUE :
		    "false".equals(arg) ? Boolean.FALSE : null;
	    } else {
		try {
		    value = XPathParser.parse(arg).evaluate(contextNode,
							    contextExprContext);
		} catch (ParseException | EvalException e) {
		    throw new IllegalArgumentException(
			Msg.msg("invalidArg", commandName, name, e.getMessage()));
		}
	    }

	    argv[i] = convert(value, type);
	    if (argv[i] == null) {
		throw new IllegalArgumentException(
		    Msg.msg("cannotEvaluateArgAs", commandName, name, type));
	    }
	}
	return argv;
    }

    // Returns value as an object of type, or null if it is not one.
    private static Object convert(Object value, String type) {
	// For a Boolean type, or when an expression gives a string, only a Boolean passes; anything
	// else is null.
	if ("Boolean".equals(type) || !(value instanceof XNode[])) {
	    return (value instanceof Boolean) ? value : null;
	}

	XNode[] xnodes = (XNode[]) value;
	if ("XNode*".equals(type)) {
	    return xnodes;
	}

	Node[] nodes = new Node[xnodes.length];
	for (int i = 0; i < xnodes.length; ++i) {
	    // A single attribute in the set makes the conversion fail for the Node types.
	    if (!(xnodes[i] instanceof Node)) {
		return null;
	    }
	    nodes[i] = (Node) xnodes[i];
	}
	if ("Node*".equals(type)) {
	    return nodes;
	}
	// "Node": the first node in document order.
	return (nodes.length == 0) ? null : nodes[0];
    }
}
