/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib;

import java.util.logging.Logger;

/** Logger of the library. */
public class TBPLibLog {
    public static final Logger logger = Logger.getLogger(TBPLibLog.class.getPackage().getName());
}
