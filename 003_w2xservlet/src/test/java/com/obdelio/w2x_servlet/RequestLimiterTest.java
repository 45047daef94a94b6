package com.obdelio.w2x_servlet;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/** The request limiter and the init parameters it reads through ConfUtil. */
class RequestLimiterTest
{
    private final List<String> errors = new ArrayList<>();

    /**
     * Builds an object of the interface type whose every method call goes to handler.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler)
    {
        return (T) Proxy.newProxyInstance(RequestLimiterTest.class.getClassLoader(),
                                          new Class<?>[] { type }, handler);
    }

    /**
     * Only getInitParameter is answered, from parameters; an absent name gives null, as for a
     * parameter that is not set.
     */
    private static ServletConfig config(Map<String, String> parameters)
    {
        return proxy(ServletConfig.class, (p, method, args) ->
                     "getInitParameter".equals(method.getName()) ? parameters.get(args[0]) : null);
    }

    /** Asks limiter about a request from addr; nothing is sent to addr. */
    private boolean allow(RequestLimiter limiter, String addr) throws Exception
    {
        // The request answers only getRemoteAddr; the response records each sendError as its
        // status and message in errors.
        HttpServletRequest request = proxy(HttpServletRequest.class, (p, method, args) ->
                                           "getRemoteAddr".equals(method.getName()) ? addr : null);
        HttpServletResponse response = proxy(HttpServletResponse.class, (p, method, args) -> {
                if ("sendError".equals(method.getName())) {
                    errors.add(args[0] + " " + args[1]);
                }
                return null;
            });
        return limiter.allowRequest(request, false, response);
    }

    @Test
    void refusesARemoteClientPastItsLimit() throws Exception
    {
        RequestLimiter limiter = new RequestLimiter(
            config(Map.of("maxRequestCount", "2", "maxRequestPeriod", "1",
                          "unrestrictedHosts", "198.51.100.9")), new File("."));

        assertTrue(allow(limiter, "203.0.113.7"));
        assertTrue(allow(limiter, "203.0.113.7"));
        assertTrue(errors.isEmpty());
        // The third request is refused, and exactly one 500 error is sent.
        assertFalse(allow(limiter, "203.0.113.7"));
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).startsWith(
            "500 Limit reached: 203.0.113.7 may send no more than 2 requests in 1 hours."));

        // Counts are kept per address, so a new address is still allowed.
        assertTrue(allow(limiter, "203.0.113.8"));
        for (int i = 0; i < 3; ++i) {
            assertTrue(allow(limiter, "127.0.0.1"));
            assertTrue(allow(limiter, "10.1.2.3"));
            assertTrue(allow(limiter, "198.51.100.9"));
        }
    }

    @Test
    void confUtilRefusesBadParameters()
    {
        // maxFileSize 100 is below the minimum of 512 passed to getInt, and maxRequestCount is not
        // a number.
        ServletConfig cfg = config(Map.of("maxRequestCount", "x", "maxFileSize", "100"));

        ServletException e = assertThrows(ServletException.class, () -> ConfUtil.getInt(
            cfg, "maxFileSize", "1024", 512, Integer.MAX_VALUE));
        assertEquals("Invalid value \"100\" of parameter \"maxFileSize\".", e.getMessage());

        // The constructor itself reports the bad maxRequestCount, even with a null directory.
        e = assertThrows(ServletException.class, () -> new RequestLimiter(cfg, null));
        assertEquals("Invalid value \"x\" of parameter \"maxRequestCount\".", e.getMessage());

        // A null default makes the parameter required.
        e = assertThrows(ServletException.class, () -> ConfUtil.getString(cfg, "workDir", null));
        assertEquals("Missing parameter \"workDir\".", e.getMessage());
    }
}
