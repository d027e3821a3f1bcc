/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

/** Statements (a sequence of assignments) done in one step; no visitor method takes it. */
public class TBPAtomic<R> extends TBPNode<R> {

    public TBPAtomic(TBPNode<R> child) {
        super(child);
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        throw new UnsupportedOperationException("TBPAtomic has no visitor method.");
    }
}
