/*
 * Tests PatternTraversal.traverse over a small pattern tree. Callbacks come in pre-order with each
 * pattern visited once, even though the element refers to itself. A non-null handler result ends
 * the walk and is returned, and LEAVE_PATTERN skips a pattern's children. Handlers are dynamic
 * proxies that record each called method name in visited and answer with a function of that name.
 */
package com.obdelio.xml.rng.validate;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class PatternTraversalTest
{
    private final List<String> visited = new ArrayList<>();

    /** A handler that records each callback name and answers with answer(name). */
    private PatternTraversal.Handler recorder(Function<String, Object> answer)
    {
        // One lambda implements every Handler method, so each callback is recorded and answered
        // without per-callback code.
        return (PatternTraversal.Handler) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] { PatternTraversal.Handler.class },
            (proxy, method, args) -> {
                visited.add(method.getName());
                return answer.apply(method.getName());
            });
    }

    /** element(choice(group(attribute(text), list(data)), interleave(oneOrMore(value),
        choice(dataExcept(empty), notAllowed)))), with the element referring to itself. */
    private static ElementField tree()
    {
        // The element is created first and its pattern assigned after, so the tree can contain the
        // element itself; this cycle is what checks that patterns are visited once.
        ElementField element = new ElementField(null);
        element.pattern = new ChoicePattern(
            new GroupPattern(new AttributeField(new TextPattern()),
                             new ListPattern(new DataPattern())),
            new InterleavePattern(
                new OneOrMorePattern(new GroupPattern(new ValuePattern(), element)),
                new ChoicePattern(new DataExceptPattern(new EmptyPattern()),
                                  new NotAllowedPattern())));
        return element;
    }

    @Test
    void visitsEachPatternOnceInPreOrder()
    {
        assertNull(PatternTraversal.traverse(tree(), recorder(name -> null)));
        // 15 callbacks: the element's second appearance inside the inner group is not visited
        // again, so valuePattern is followed by the second choice.
        assertEquals(List.of("elementField", "choicePattern", "groupPattern",
                             "attributeField", "textPattern", "listPattern", "dataPattern",
                             "interleavePattern", "oneOrMorePattern", "groupPattern",
                             "valuePattern", "choicePattern", "dataExceptPattern",
                             "emptyPattern", "notAllowedPattern"),
                     visited);
    }

    @Test
    void aResultStopsTheWalk()
    {
        Object found = new Object();
        // dataPattern is the seventh callback; returning found there ends the walk, and nothing
        // after it is recorded.
        assertSame(found, PatternTraversal.traverse(
            tree(), recorder(name -> name.equals("dataPattern") ? found : null)));
        assertEquals("dataPattern", visited.get(visited.size() - 1));
    }

    @Test
    void leavePatternSkipsTheChildren()
    {
        // Leaving the first group skips attribute, text, list and data, and the walk moves to
        // interleave; leaving that too skips everything under it, leaving four callbacks.
        assertNull(PatternTraversal.traverse(tree(), recorder(
            name -> name.equals("groupPattern") || name.equals("interleavePattern")
                ? PatternTraversal.LEAVE_PATTERN : null)));
        assertEquals(List.of("elementField", "choicePattern", "groupPattern",
                             "interleavePattern"),
                     visited);

        // A leaf has no children: its LEAVE_PATTERN goes on to the next sibling.
        visited.clear();
        List<String> leaves = List.of("textPattern", "emptyPattern", "dataPattern",
                                      "valuePattern", "notAllowedPattern");
        assertNull(PatternTraversal.traverse(tree(), recorder(
            name -> leaves.contains(name) ? PatternTraversal.LEAVE_PATTERN : null)));
        // The count matches the full walk, so leaving a leaf skips nothing.
        assertEquals(15, visited.size());
    }
}
