/*
 * Parses a script of command calls into two parallel lists, the shared Command for each call and
 * its argument texts, then runs them in order. The XPath texts are not evaluated here: execute
 * hands them, with the context node, expression context, console and this script, to each command.
 * Both lists grow together in parse, so index i of one matches index i of the other.
 */
package com.obdelio.xml.xed;

import com.obdelio.util.Console;
import com.obdelio.xml.doc.XNode;
import com.obdelio.xml.xpath.ExprContext;
import com.obdelio.xml.xpath.ParseException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A script of command calls, <code>name(arg, ...)</code> one after another,
 * each argument an XPath expression, or <code>true</code> or
 * <code>false</code>.
 */
public final class Script {
    /**
     * Maps each command name to one instance shared by every script; a name not in this table is a
     * parse error.
     */
    private static final HashMap<String, Command> COMMANDS =
	new HashMap<String, Command>();

    static {
	COMMANDS.put("delete", new DeleteCmd());
	COMMANDS.put("insert-after", new InsertAfterCmd());
	COMMANDS.put("insert-before", new InsertBeforeCmd());
	COMMANDS.put("insert-into", new InsertIntoCmd());
	COMMANDS.put("replace", new ReplaceCmd());
    }

    private final ArrayList<Command> commands = new ArrayList<Command>();
    private final ArrayList<Object[]> commandArgs = new ArrayList<Object[]>();

    private Script() {}

    public static Script parse(String text)
	throws ParseException {
	Script script = new Script();
	int length = text.length();
	int pos = 0;
	// Loops while non-blank text remains, so white space after the last call ends parsing instead
	// of failing.
	while (!(text.substring(pos).trim().isEmpty())) {
	    int open = text.indexOf('(', pos);
	    if (open < 0) {
		throw new ParseException(Msg.msg("syntaxError", pos + 1));
	    }
	    String name = text.substring(pos, open).trim();
	    Command command = COMMANDS.get(name);
	    if (command == null) {
		throw new ParseException(Msg.msg("unknownCommand", name));
	    }

	    // Splits the arguments at the commas which are not inside
	    // brackets or quotes.
	    ArrayList<String> args = new ArrayList<String>();
	    // depth counts open parentheses and brackets, so the comma in delete(//a[f(1,2)]) is not a
	    // separator; quote holds the open quote character, or 0 outside quotes, so "x,y" stays one
	    // argument.
	    int depth = 0;
	    char quote = 0;
	    int start = open + 1;
	    for (pos = start; ; ++pos) {
		if (pos >= length) {
		    throw new ParseException(Msg.msg("syntaxError", pos + 1));
		}
		char c = text.charAt(pos);
		if (quote != 0) {
		    if (c == quote) {
			quote = 0;
		    }
		} else if (c == '\'' || c == '"') {
		    quote = c;
		} else if (c == '(' || c == '[') {
		    ++depth;
		} else if (depth > 0 && (c == ')' || c == ']')) {
		    --depth;
		} else if (c == ',' || c == ')') {
		    String arg = text.substring(start, pos).trim();
		    if (arg.length() > 0) {
			args.add(arg);
		    } else if (c == ',' || !args.isEmpty()) {
			throw new ParseException(Msg.msg("syntaxError", pos + 1));
		    }
		    start = pos + 1;
		    if (c == ')') {
			break;
		    }
		}
	    }
	    // Steps past the closing parenthesis so the next call is read after it.
	    ++pos;

	    script.commands.add(command);
	    script.commandArgs.add(args.toArray());
	}
	return script;
    }

    /**
     * Runs the command calls of this script, one after another.
     */
    public void execute(XNode contextNode, ExprContext contextExprContext,
			Console contextConsole)
	throws IllegalArgumentException {
	// Commands run in order against the same context node; an IllegalArgumentException from one
	// stops the rest, and changes made by earlier commands stay.
	for (int i = 0; i < commands.size(); ++i) {
	    commands.get(i).executeCommand(commandArgs.get(i), contextNode,
					   contextExprContext, this,
					   contextConsole);
	}
    }
}
