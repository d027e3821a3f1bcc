/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.reference;

/** Anything a resolved specification refers to by name. */
public interface Reference {
    String getName();
}
