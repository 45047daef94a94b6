/*
 * Turns an expression string into a ConvertibleExpr by recursive descent over a cursor, pos, that
 * every method advances. parseExpr picks a string literal, a one-argument function call or a
 * location path, which parseLocationPath and parseStep build as LocationPath steps with positional
 * predicates. White space is skipped only where peek is called, and parse fails unless peek
 * reaches the end of the text after the expression.
 */
package com.obdelio.xml.xpath;

import com.obdelio.util.XMLText;
import com.obdelio.xml.doc.XNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parses the XPath expressions of this package: string literals, calls of
 * the functions of its table, and location paths made of
 * <code>/</code>, <code>//</code>, <code>.</code>, <code>..</code>, name
 * tests, <code>*</code>, <code>@name</code>, <code>@*</code>,
 * <code>text()</code>, <code>comment()</code>, <code>node()</code> and
 * numeric predicates such as <code>[2]</code>.
 */
public final class XPathParser {
    /**
     * Functions by name; each takes exactly one argument, which parseExpr parses recursively.
     */
    private static final HashMap<String, Function1> FUNCTIONS =
	new HashMap<String, Function1>();

    static {
	FUNCTIONS.put("system-property", new SystemPropertyFunction());
    }

    private final String text;
    private int pos;

    private XPathParser(String text) {
	this.text = text;
    }

    public static ConvertibleExpr parse(String text)
	throws ParseException {
	XPathParser parser = new XPathParser(text);
	ConvertibleExpr expr = parser.parseExpr();
	if (parser.peek() != 0) {
	    throw parser.error();
	}
	return expr;
    }

    private ConvertibleExpr parseExpr()
	throws ParseException {
	char c = peek();
	if (c == '\'' || c == '"') {
	    // Literals have no escapes: the text runs to the next matching quote, so 'it"s' reads as
	    // it"s.
	    int end = text.indexOf(c, pos + 1);
	    if (end < 0) {
		throw error();
	    }
	    final String literal = text.substring(pos + 1, end);
	    pos = end + 1;
	    return new ConvertibleStringExpr() {
		public String eval(XNode contextNode,
				   ExprContext contextExprContext) {
		    return literal;
		}
	    };
	}

	// A name followed by "(" is a function call unless it is text, comment or node; otherwise the
	// cursor returns to start so parseStep rereads it.
	int start = pos;
	String name = readName();
	if (name != null && peek() == '(' && !LocationPath.isKindTest(name)) {
	    Function1 function = FUNCTIONS.get(name);
	    if (function == null) {
		throw new ParseException("unknown function " + name + "()");
	    }
	    ++pos;
	    ConvertibleExpr arg = parseExpr();
	    expect(')');
	    return function.makeCallExpr(arg);
	}
	pos = start;

	return parseLocationPath();
    }

    private ConvertibleExpr parseLocationPath()
	throws ParseException {
	ArrayList<LocationPath.Step> steps = new ArrayList<LocationPath.Step>();
	boolean absolute = (peek() == '/');
	if (absolute) {
	    // The slash is read only to look at what follows; pos goes back to it so the loop below
	    // consumes it and handles "//".
	    int slash = pos++;
	    char c = peek();
	    // "/" alone selects the root node.
	    if (c != '/' && c != '.' && c != '@' && c != '*' &&
		!Character.isLetter(c) && c != '_') {
		return new LocationPath(true, steps);
	    }
	    pos = slash;
	} else {
	    steps.add(parseStep());
	}

	// A doubled slash first adds a descendant-or-self::node() step, so //a becomes two steps and
	// /a one.
	while (peek() == '/') {
	    ++pos;
	    if (text.startsWith("/", pos)) {
		++pos;
		steps.add(new LocationPath.Step(LocationPath.DESCENDANT_OR_SELF,
						"node()"));
	    }
	    steps.add(parseStep());
	}
	return new LocationPath(absolute, steps);
    }

    private LocationPath.Step parseStep()
	throws ParseException {
	char c = peek();
	// ".." is checked before "." so the parent step is not read as a self step.
	if (text.startsWith("..", pos)) {
	    pos += 2;
	    return new LocationPath.Step(LocationPath.PARENT, "node()");
	} else if (c == '.') {
	    ++pos;
	    return new LocationPath.Step(LocationPath.SELF, "node()");
	}

	int axis = LocationPath.CHILD;
	if (c == '@') {
	    ++pos;
	    axis = LocationPath.ATTRIBUTE;
	}

	String test;
	if (peek() == '*') {
	    ++pos;
	    test = "*";
	} else {
	    test = readName();
	    if (test == null) {
		throw error();
	    }
	    // A name followed by "(" must be a kind test with an empty argument list, stored as e.g.
	    // "text()" to match LocationPath.matches.
	    if (peek() == '(') {
		if (!LocationPath.isKindTest(test)) {
		    throw error();
		}
		++pos;
		expect(')');
		test += "()";
	    } else if (!XMLText.isName(test)) {
		throw error();
	    }
	}

	LocationPath.Step step = new LocationPath.Step(axis, test);
	while (peek() == '[') {
	    ++pos;
	    // Skips white space before the digits; only a plain non-negative integer is accepted, so [
	    // 2 ] means position 2 and [last()] fails.
	    peek();
	    int start = pos;
	    while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
		++pos;
	    }
	    if (start == pos) {
		throw error();
	    }
	    step.positions.add(Integer.valueOf(text.substring(start, pos)));
	    expect(']');
	}
	return step;
    }

    // Reads a name or returns null if there is none at the current position.
    private String readName() {
	// Accepts letters, digits, "_", "-", "." and ":" in any order; parseStep checks the result
	// with XMLText.isName.
	peek();
	int start = pos;
	while (pos < text.length()) {
	    char c = text.charAt(pos);
	    if (!Character.isLetterOrDigit(c) && "_-.:".indexOf(c) < 0) {
		break;
	    }
	    ++pos;
	}
	return (start == pos) ? null : text.substring(start, pos);
    }

    // Skips white space, then returns the next character, or 0 at the end.
    private char peek() {
	while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
	    ++pos;
	}
	return (pos < text.length()) ? text.charAt(pos) : 0;
    }

    private void expect(char c)
	throws ParseException {
	if (peek() != c) {
	    throw error();
	}
	++pos;
    }

    private ParseException error() {
	// Positions in messages are one-based, so an error at the first character reports position 1.
	return new ParseException("syntax error at position " + (pos + 1) +
				  " in \"" + text + "\"");
    }
}
