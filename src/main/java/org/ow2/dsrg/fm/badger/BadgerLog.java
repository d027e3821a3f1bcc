/*
 * Exposes one shared logger named after this package and, once at class load, sets it, each of its
 * ancestor loggers and all their handlers to Level.ALL so that no message is filtered out.
 */
package org.ow2.dsrg.fm.badger;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BadgerLog {
    public static final Logger logger = Logger.getLogger(BadgerLog.class.getPackage().getName());

    static {
        try {
            Logger l = logger;
            do {
                l.setLevel(Level.ALL);
                for (Handler h : l.getHandlers()) {
                    h.setLevel(Level.ALL);
                }
                // The loop climbs to the root logger, whose console handler would otherwise drop
                // messages below INFO.
                l = l.getParent();
            } while (l != null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
