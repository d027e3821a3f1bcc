/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

public class TBPAlternative<R> extends TBPNode<R> {

    @SuppressWarnings("unchecked")
    public TBPAlternative(TBPNode<R> left, TBPNode<R> right) {
        super(left, right);
    }

    public TBPNode<R> getLeft() {
        return children.get(0);
    }

    public TBPNode<R> getRight() {
        return children.get(1);
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        return visitor.visitParsedAlternative(this);
    }
}
