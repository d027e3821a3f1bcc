/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

import org.ow2.dsrg.fm.tbplib.node.TBPMethodDeclaration;

/** The entry node of a reaction; its label is the method declaration. */
public interface LTSMethod<R> extends LTS<TBPMethodDeclaration<R>, R> {
}
