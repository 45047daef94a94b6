/*
 * Caps how many requests each client IP may make within a fixed number of hours. The constructor
 * reads the limits and the list of exempt hosts from the servlet config. When both limits are
 * positive it builds two views of the same Limit records: a list ordered by expiry and a map keyed
 * by address. allowRequest prunes expired records from the list head, then creates, checks or
 * decrements the record for the caller. When a request is refused, it writes the rejection to the
 * response itself.
 */
package com.obdelio.w2x_servlet;

import com.obdelio.util.StringUtil;
import com.obdelio.util.ThrowableUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimeZone;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

final class RequestLimiter {
    /*
     * maxRequestCount:
     *  Maximum number of requests allowed for an IP within maxRequestPeriod
     *  hours.
     *  Zero or negative means unlimited.
     *
     * maxRequestPeriod:
     *  Hours.
     */
    public RequestLimiter(ServletConfig cfg, File baseDir)
        throws ServletException
    {
        this.baseDir = baseDir;

        // Any int is accepted here. Zero or a negative value disables limiting through the check
        // below.
        maxRequestCount =
            ConfUtil.getInt(cfg, "maxRequestCount", "0",
                            Integer.MIN_VALUE, Integer.MAX_VALUE);
        maxRequestPeriod = 
            ConfUtil.getInt(cfg, "maxRequestPeriod", "0",
                            Integer.MIN_VALUE, Integer.MAX_VALUE);

        // If either limit is not positive, limits stays null and allowRequest lets every request
        // through.
        if (maxRequestCount > 0 && maxRequestPeriod > 0) {
            limitList = new LinkedList<Limit>();
            limits = new HashMap<InetAddress, Limit>();
            // For example, a period of 24 hours gives 24 * 3600 * 1000 = 86,400,000 ms.
            // Multiplying by a long keeps the arithmetic in long.
            maxRequestPeriodMS = maxRequestPeriod * 3600L * 1000L; // Inited.

            String hostNames =
                ConfUtil.getString(cfg, "unrestrictedHosts", "");
            if (hostNames.length() == 0) {
                this.unrestrictedAddrs = new InetAddress[0]; // Inited.
            } else {
                // Each exempt host is resolved once, at construction. A name that cannot be
                // resolved aborts initialization with invalidParameter2.
                String[] hostNameList = StringUtil.split(hostNames);
                this.unrestrictedAddrs =
                    new InetAddress[hostNameList.length]; // Inited.

                for (int i = 0; i < hostNameList.length; ++i) {
                    try {
                        unrestrictedAddrs[i] = 
                            InetAddress.getByName(hostNameList[i]);
                    } catch (UnknownHostException e) {
                        throw ConfUtil.invalidParameterValue2("unrestrictedHosts",
                                                              hostNameList[i],
                                                              ThrowableUtil.reason(e));
                    }
                }
           }
        }
    }

    /**
     * Synchronized because the list, the map and the Limit counters are shared by all request
     * threads.
     */
    public synchronized boolean
    allowRequest(HttpServletRequest req, boolean interactive,
                 HttpServletResponse resp)
        throws IOException
    {
        if (limits == null) {
            return true; // No request-limiting.
        }

        InetAddress addr = null;
        String requestor = req.getRemoteAddr();

        if (requestor != null) {
            try {
                addr = InetAddress.getByName(requestor);
            } catch (UnknownHostException ignored) {
            }
        }

        if (addr == null) {
            // Should not happen...
            String message = Msg.msg("noRemoteAddr");
            if (interactive) {
                RespUtil.sendAlert("error", message, null, baseDir, resp);
            } else {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                               message);
           }
           return false;
        }

        // Loopback and site-local clients are never counted.
        if (addr.isLoopbackAddress() || addr.isSiteLocalAddress()) {
            return true;
        }

        // ---

        for (InetAddress unrestrictedAddr : unrestrictedAddrs) {
            if (addr.equals(unrestrictedAddr)) {
                return true;
            }
        }

        // ---

        long now = System.currentTimeMillis();

        // Remove requests older than maxRequestPeriod hours.

        Limit limit;
        // Every record expires at creation time plus the same period and is appended to the tail,
        // so expiry times grow from head to tail. Pruning can stop at the first record that has
        // not expired.
        while ((limit = limitList.peek()) != null && limit.expires <= now) {
            // The head has expired. Remove it.
            limitList.remove();
            // The map entry must go with the list entry, or the address would still look limited.
            limits.remove(limit.requestor);
        }

        // The window is fixed from the first counted request. With maxRequestCount 3, the first
        // request stores remaining 2, the next two bring it to 1 and then 0, and the fourth is
        // refused until that record expires.
        limit = limits.get(addr);
        if (limit == null) {
            // This "addr" is not even present in the list => this request is
            // surely OK.

            limit = new Limit(addr,
                              now + maxRequestPeriodMS, maxRequestCount-1);

            // 1st-expiring at head of list.
            limitList.add(limit);

            // "addr" is associated with "limit" for efficient retrieval.
            limits.put(addr, limit);
        } else if (limit.remaining <= 0) {
            // This "addr" is already in the list and limit has been reached.

            String message =
                Msg.msg("limitReached",
                        maxRequestCount, maxRequestPeriod,
                        addr.getHostAddress(),
                        formatDate(limit.expires - maxRequestPeriodMS),
                        formatDate(limit.expires)
                       );

            // The window start shown in the message is expires minus the period, which is when the
            // record was created.
            if (interactive) {
                RespUtil.sendAlert("information", message, null, baseDir, resp);
            } else {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                               message);
            }

            return false;
        } else {
            // The limit has not been reached. Yet...

            --(limit.remaining);
        }

        return true;
    }

    // ---------------------------------------------------------------------

    private static final class Limit {
        public final InetAddress requestor;
        public final long expires;
        /**
         * The only mutable field; it is decremented under the allowRequest lock.
         */
        public int remaining;

        public Limit(InetAddress requestor, long expires, int remaining)
        {
            this.requestor = requestor;
            this.expires = expires;
            this.remaining = remaining;
        }
    }

    // ---------------------------------------------------------------------

    private static DateFormat DATE_FORMAT =
        DateFormat.getDateTimeInstance(DateFormat.LONG,
                                       DateFormat.LONG);

    static {
        // Times in the limit message are shown in GMT whatever the server's zone.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private static final String
    formatDate(long date)
    {
        // Called only from allowRequest, so every use of the shared DateFormat happens under that
        // method's lock.
        return DATE_FORMAT.format(date);
    }

    // ---------------------------------------------------------------------

    private final File baseDir;
    private int  maxRequestCount;
    private int  maxRequestPeriod;
    private long maxRequestPeriodMS;
    private InetAddress[] unrestrictedAddrs;
    private LinkedList<Limit> limitList;
    private HashMap<InetAddress, Limit> limits;
}
