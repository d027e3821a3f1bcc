/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa.visitor;

import org.ow2.dsrg.fm.tbplib.ltsa.LTSA;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSAThread;

/** Visitor over LTSA nodes; RESULT is the result type. */
public interface LTSAVisitor<RESULT, N, R> {

    RESULT visit(LTSA<N, R> node);

    RESULT visitThread(LTSAThread<N, R> thread);
}
