/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

/** Mutable reaction root. */
public class LTSAMethodImpl<N, R> extends LTSAImpl<N, R> implements LTSAMethod<N, R> {

    public LTSAMethodImpl(N codeReference) {
        setCodeReference(codeReference);
    }
}
