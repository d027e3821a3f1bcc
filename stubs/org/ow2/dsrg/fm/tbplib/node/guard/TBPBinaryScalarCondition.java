/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node.guard;

/** A comparison of two values. */
public abstract class TBPBinaryScalarCondition<R> implements ITBPCondition<R> {
    private final R left;
    private final R right;

    protected TBPBinaryScalarCondition(R left, R right) {
        this.left = left;
        this.right = right;
    }

    public R getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }
}
