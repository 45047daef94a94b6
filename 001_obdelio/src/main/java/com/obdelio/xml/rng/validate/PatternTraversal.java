/*
 * Walks a tree of schema patterns depth-first, passes each node to the Handler callback for its
 * type, and stops at the first value that is neither null nor LEAVE_PATTERN, which traverse then
 * returns. A null answer means descend into the node's children; LEAVE_PATTERN means skip those
 * children and continue with the node's siblings. Two-child patterns visit pattern1 before
 * pattern2, and one-child patterns visit their single child. An identity map shared across one
 * walk lets each ElementField be entered at most once, so recursive element definitions do not
 * loop forever.
 */
package com.obdelio.xml.rng.validate;

import java.util.IdentityHashMap;

final class PatternTraversal {
    /**
     * Each callback runs before the node's children are visited: return null to descend,
     * LEAVE_PATTERN to skip the children, or any other value to end the whole traversal with it.
     */
    public static interface Handler {
	public Object choicePattern(ChoicePattern pattern);

	public Object groupPattern(GroupPattern pattern);

	public Object interleavePattern(InterleavePattern pattern);

	public Object oneOrMorePattern(OneOrMorePattern pattern);

	public Object elementField(ElementField pattern);

	public Object attributeField(AttributeField pattern);

	public Object textPattern(TextPattern pattern);

	public Object emptyPattern(EmptyPattern pattern);

	public Object dataPattern(DataPattern pattern);

	public Object valuePattern(ValuePattern pattern);

	public Object listPattern(ListPattern pattern);

	public Object dataExceptPattern(DataExceptPattern pattern);

	public Object notAllowedPattern(NotAllowedPattern pattern);
    }

    /**
     * Every callback returns null, so a subclass overrides only the node types it cares about;
     * with no overrides the whole tree is visited and traverse returns null.
     */
    public static class HandlerBase implements Handler {	
	@Override
	public Object choicePattern(ChoicePattern pattern) { return null; }

	@Override
	public Object groupPattern(GroupPattern pattern) { return null; }

	@Override
	public Object interleavePattern(InterleavePattern pattern) { return null; }

	@Override
	public Object oneOrMorePattern(OneOrMorePattern pattern) { return null; }

	@Override
	public Object elementField(ElementField pattern) { return null; }

	@Override
	public Object attributeField(AttributeField pattern) { return null; }

	@Override
	public Object textPattern(TextPattern pattern) { return null; }

	@Override
	public Object emptyPattern(EmptyPattern pattern) { return null; }

	@Override
	public Object dataPattern(DataPattern pattern) { return null; }

	@Override
	public Object valuePattern(ValuePattern pattern) { return null; }

	@Override
	public Object listPattern(ListPattern pattern) { return null; }

	@Override
	public Object dataExceptPattern(DataExceptPattern pattern) { return null; }

	@Override
	public Object notAllowedPattern(NotAllowedPattern pattern) { return null; }
    }

    // Returned by a handler to skip the children of the current pattern.
    public static final Object LEAVE_PATTERN = new Object();

    public static Object traverse(Pattern pattern, Handler handler) {
	// A fresh map for each call, so fields seen in one traversal are still visited by the next;
	// identity comparison makes two equal but distinct fields both count.
	return doTraverse(pattern, handler, new IdentityHashMap<Pattern, Pattern>());
    }

    private static Object doTraverse(Pattern pattern, Handler handler,
				     IdentityHashMap<Pattern, Pattern> fields) {
	if (pattern instanceof ChoicePattern) {
	    ChoicePattern pat = (ChoicePattern) pattern;

	    Object result = handler.choicePattern(pat);
	    // A LEAVE_PATTERN answer skips both branches and falls through to the final null, so the
	    // parent goes on with its next child.
	    if (result != null && result != LEAVE_PATTERN) {
		return result;
	    } else if (result != LEAVE_PATTERN) {
		result = doTraverse(pat.pattern1, handler, fields);
		// If pattern1's subtree returns a value such as "x", pattern2 is never visited.
		if (result != null) {
		    return result;
		}
		return doTraverse(pat.pattern2, handler, fields);
	    }
	} else if (pattern instanceof GroupPattern) {
	    GroupPattern pat = (GroupPattern) pattern;
	    Object result = handler.groupPattern(pat);
	    if (result != null && result != LEAVE_PATTERN) {
		return result;
	    } else if (result != LEAVE_PATTERN) {
		result = doTraverse(pat.pattern1, handler, fields);
		if (result != null) {
		    return result;
		}
		return doTraverse(pat.pattern2, handler, fields);
	    }
	} else if (pattern instanceof InterleavePattern) {
	    InterleavePattern pat = (InterleavePattern) pattern;
	    Object result = handler.interleavePattern(pat);
	    if (result != null && result != LEAVE_PATTERN) {
		return result;
	    } else if (result != LEAVE_PATTERN) {
		result = doTraverse(pat.pattern1, handler, fields);
		if (result != null) {
		    return result;
		}
		return doTraverse(pat.pattern2, handler, fields);
	    }
	} else if (pattern instanceof OneOrMorePattern) {
	    OneOrMorePattern pat = (OneOrMorePattern) pattern;
	    Object result = handler.oneOrMorePattern(pat);
	    if (result != null && result != LEAVE_PATTERN) {
		return result;
	    } else if (result != LEAVE_PATTERN) {
		return doTraverse(pat.pattern, handler, fields);
	    }
	} else if (pattern instanceof ElementField) {
	    // Element fields may be recursive: visit each one only once.
	    if (fields.containsKey(pattern)) {
		return null;
	    } else {
		// Marked before the handler runs, so a field is not entered again even when the handler
		// skipped its children with LEAVE_PATTERN.
		fields.put(pattern, pattern);
		ElementField pat = (ElementField) pattern;
		Object result = handler.elementField(pat);
		if (result != null && result != LEAVE_PATTERN) {
		    return result;
		} else if (result != LEAVE_PATTERN) {
		    return doTraverse(pat.pattern, handler, fields);
		}
	    }
	} else if (pattern instanceof AttributeField) {
	    // Attribute fields are not recorded in the map, so a shared one is visited each time it is
	    // reached.
	    AttributeField pat = (AttributeField) pattern;
	    Object result = handler.attributeField(pat);
	    if (result != null && result != LEAVE_PATTERN) {
		return result;
	    } else if (result != LEAVE_PATTERN) {
		return doTraverse(pat.pattern, handler, fields);
	    }
	} else if (pattern instanceof TextPattern) {
	    // Leaf patterns have no children to skip: LEAVE_PATTERN goes on like null.
	    Object result = handler.textPattern((TextPattern) pattern);
	    if (result != null && result != LEAVE_PATTERN) {
		return result;
	    }
	} else if (pattern instanceof EmptyPattern) {
	    Object result = handler.emptyPattern((EmptyPattern) pattern);
	    if (result != null && result != LEAVE_PATTERN) {
		return result;
	    }
	} else if (pattern instanceof DataPattern) {
	    Object result = handler.dataPattern((DataPattern) pattern);
	    if (result != null && result != LEAVE_PATTERN) {
		return result;
	    }
	} else if (pattern instanceof ValuePattern) {
	    Object result = handler.valuePattern((ValuePattern) pattern);
	    if (result != null && result != LEAVE_PATTERN) {
		return result;
	    }
	} else if (pattern instanceof ListPattern) {
	    ListPattern pat = (ListPattern) pattern;
	    Object result = handler.listPattern(pat);
	    if (result != null && result != LEAVE_PATTERN) {
		return result;
	    } else if (result != LEAVE_PATTERN) {
		return doTraverse(pat.pattern, handler, fields);
	    }
	} else if (pattern instanceof DataExceptPattern) {
	    DataExceptPattern pat = (DataExceptPattern) pattern;
	    Object result = handler.dataExceptPattern(pat);
	    if (result != null && result != LEAVE_PATTERN) {
		return result;
	    } else if (result != LEAVE_PATTERN) {
		return doTraverse(pat.pattern, handler, fields);
	    }
	} else if (pattern instanceof NotAllowedPattern) {
	    Object result = handler.notAllowedPattern((NotAllowedPattern) pattern);
	    if (result != null && result != LEAVE_PATTERN) {
		return result;
	    }
	}

	// Reached for leaves, for skipped patterns, and for a pattern of none of the listed types,
	// including null, because instanceof is false for null.
	return null;
    }
}
