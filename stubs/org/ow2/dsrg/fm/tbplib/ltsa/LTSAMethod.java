/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

/** The root of a reaction's LTSA; its code reference is the method declaration. */
public interface LTSAMethod<N, R> extends LTSA<N, R> {
}
