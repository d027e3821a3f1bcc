/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.provision;

/** An upper limit of a counter. */
public interface CounterLimit {

    /** The limit; -1 means unlimited. */
    int getUpperLimit();
}
