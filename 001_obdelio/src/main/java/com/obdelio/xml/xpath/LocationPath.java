/*
 * Evaluates a location path by keeping a list of current nodes, starting from the root or the
 * context node, and replacing it at each step. For every current node a step gathers the nodes of
 * its axis, keeps those passing its test, narrows them by the positional predicates and adds them
 * to a set that drops duplicates. Results merged from several starting nodes are sorted back into
 * document order.
 */
package com.obdelio.xml.xpath;

import com.obdelio.xml.doc.Attribute;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.NodeType;
import com.obdelio.xml.doc.Tree;
import com.obdelio.xml.doc.XNode;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.PrefixToNamespace;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A location path: steps, each selecting nodes from those selected by the
 * step before it.
 */
final class LocationPath extends ConvertibleExpr {
    /**
     * Axis codes held in Step.axis; axis() treats any value other than the first four as
     * descendant-or-self.
     */
    static final int CHILD = 0;
    static final int ATTRIBUTE = 1;
    static final int SELF = 2;
    static final int PARENT = 3;
    static final int DESCENDANT_OR_SELF = 4;

    static final class Step {
	final int axis;
	// "*", a QName, "text()", "comment()" or "node()".
	final String test;
	// One-based positions, applied one after the other.
	final ArrayList<Integer> positions = new ArrayList<Integer>();

	Step(int axis, String test) {
	    this.axis = axis;
	    this.test = test;
	}
    }

    /**
     * Names that, followed by "()", are node kind tests rather than function calls or element
     * names.
     */
    static boolean isKindTest(String name) {
	return "text".equals(name) || "comment".equals(name) ||
	    "node".equals(name);
    }

    private final boolean absolute;
    private final List<Step> steps;

    LocationPath(boolean absolute, List<Step> steps) {
	this.absolute = absolute;
	this.steps = steps;
    }

    public Object evaluate(XNode contextNode, ExprContext contextExprContext)
	throws EvalException {
	// Walks up parents to the topmost node, which an absolute path starts from and whose subtree
	// defines document order.
	XNode root = contextNode;
	while (root.getParent() != null) {
	    root = root.getParent();
	}
	// Prefixes are resolved at the context node.
	PrefixToNamespace prefixes = contextNode.namespacePrefixMap();

	List<XNode> nodes = new ArrayList<XNode>();
	nodes.add(absolute ? root : contextNode);

	for (Step step : steps) {
	    Name name = null;
	    // Only a QName test needs resolving; "*" and kind tests keep name null, and a null from
	    // Name.parse is reported as an unresolved prefix.
	    if (step.test.indexOf('(') < 0 && !"*".equals(step.test)) {
		name = Name.parse(step.test, true, prefixes);
		if (name == null) {
		    throw new EvalException("cannot resolve the prefix of " +
					    step.test);
		}
	    }

	    LinkedHashSet<XNode> selected = new LinkedHashSet<XNode>();
	    for (XNode node : nodes) {
		List<XNode> found = new ArrayList<XNode>();
		for (XNode candidate : axis(node, step.axis)) {
		    if (matches(candidate, step, name)) {
			found.add(candidate);
		    }
		}
		// Each predicate keeps at most the one node at its position among this node's matches, so
		// a[2][1] selects the second a, and a[3] over two matches selects nothing.
		for (int position : step.positions) {
		    found = (position >= 1 && position <= found.size()) ?
			found.subList(position - 1, position) : new ArrayList<XNode>();
		}
		selected.addAll(found);
	    }

	    // Nodes from a single starting node come in axis order, so sorting is needed only when
	    // several starting nodes were merged.
	    boolean sort = nodes.size() > 1;
	    nodes = new ArrayList<XNode>(selected);
	    if (sort) {
		// Numbers every node of the tree in document order, each element followed by its
		// attributes, then sorts by those numbers looked up by identity.
		final IdentityHashMap<XNode, Integer> order =
		    new IdentityHashMap<XNode, Integer>();
		for (XNode node : descendantsOrSelf(root)) {
		    order.put(node, order.size());
		    if (node instanceof Element) {
			for (Attribute a : ((Element) node).getAttributes()) {
			    order.put(a, order.size());
			}
		    }
		}
		nodes.sort((n1, n2) -> order.get(n1) - order.get(n2));
	    }
	}

	return nodes.toArray(new XNode[nodes.size()]);
    }

    private static List<? extends XNode> axis(XNode node, int axis) {
	List<XNode> nodes = new ArrayList<XNode>();
	switch (axis) {
	case CHILD:
	    if (node instanceof Tree) {
		nodes.addAll(((Tree) node).getChildren());
	    }
	    break;
	case ATTRIBUTE:
	    if (node instanceof Element) {
		nodes.addAll(((Element) node).getAttributes());
	    }
	    break;
	case SELF:
	    nodes.add(node);
	    break;
	case PARENT:
	    if (node.getParent() != null) {
		nodes.add(node.getParent());
	    }
	    break;
	default:
	    return descendantsOrSelf(node);
	}
	return nodes;
    }

    // Excludes attributes.
    private static List<XNode> descendantsOrSelf(XNode node) {
	List<XNode> nodes = new ArrayList<XNode>();
	nodes.add(node);
	if (node instanceof Tree) {
	    for (XNode child : ((Tree) node).getChildren()) {
		nodes.addAll(descendantsOrSelf(child));
	    }
	}
	return nodes;
    }

    /**
     * Name tests match only elements, or only attributes on the attribute axis, and then compare
     * names by reference; a null name, from "*", accepts any.
     */
    private static boolean matches(XNode node, Step step, Name name) {
	NodeType type = node.type();
	switch (step.test) {
	case "node()":
	    return true;
	case "text()":
	    return type == NodeType.TEXT;
	case "comment()":
	    return type == NodeType.COMMENT;
	default:
	    if (type != (step.axis == ATTRIBUTE ? NodeType.ATTRIBUTE : NodeType.ELEMENT)) {
		return false;
	    }
	    return name == null ||
		name == ((type == NodeType.ELEMENT) ?
			 ((Element) node).name : ((Attribute) node).name);
	}
    }
}
