/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

import org.ow2.dsrg.fm.tbplib.ltsa.visitor.FindMethodCallsVisitor;
import org.ow2.dsrg.fm.tbplib.node.TBPNode;
import org.ow2.dsrg.fm.tbplib.provision.actuator.visitor.VariableFactory;

/** Inlines called reactions into the threads of an LTSA specification. */
public class LTSAInlineHepler {

    private LTSAInlineHepler() {
    }

    /**
     * Returns a new specification whose threads contain private copies of every (transitively)
     * called reaction, resolved by the finder; fresh locals come from the variable factory.
     */
    public static <R> LTSASpecification<TBPNode<R>, R> inline(LTSASpecification<TBPNode<R>, R> spec,
            FindMethodCallsVisitor<R> finder, VariableFactory<R> variableFactory) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }
}
