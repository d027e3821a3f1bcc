/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

/** A node of two parts: a statement sequence or a binary provision operator. */
public abstract class TBPBinaryNode<R> extends TBPNode<R> {

    protected TBPBinaryNode(TBPNode<R> left, TBPNode<R> right) {
        super(left, right);
    }

    public TBPNode<R> getLeft() {
        return children.get(0);
    }

    public TBPNode<R> getRight() {
        return children.get(1);
    }
}
