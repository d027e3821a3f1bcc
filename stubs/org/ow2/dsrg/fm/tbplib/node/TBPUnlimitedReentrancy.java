/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

public class TBPUnlimitedReentrancy<R> extends TBPNode<R> {

    public TBPUnlimitedReentrancy(TBPNode<R> child) {
        super(child);
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        return visitor.visitUnlimitedReentrancy(this);
    }
}
