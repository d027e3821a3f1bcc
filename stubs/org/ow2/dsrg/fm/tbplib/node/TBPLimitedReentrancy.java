/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

public class TBPLimitedReentrancy<R> extends TBPNode<R> {

    private int limit;

    public TBPLimitedReentrancy(TBPNode<R> child, int limit) {
        super(child);
        this.limit = limit;
    }

    /** The most instances of the child running at the same time. */
    public int getLimit() {
        return limit;
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        return visitor.visitLimitedReentrancy(this);
    }
}
