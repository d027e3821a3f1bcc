/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node.guard;

/** left && right */
public class TBPAnd<R> implements ITBPCondition<R> {
    private final ITBPCondition<R> left;
    private final ITBPCondition<R> right;

    public TBPAnd(ITBPCondition<R> left, ITBPCondition<R> right) {
        this.left = left;
        this.right = right;
    }

    public ITBPCondition<R> getLeft() {
        return left;
    }

    public ITBPCondition<R> getRight() {
        return right;
    }

    public ITBPCondition<R> createNegation() {
        return new TBPOr<R>(left.createNegation(), right.createNegation());
    }

    @Override
    public String toString() {
        return "(" + left + " && " + right + ")";
    }
}
