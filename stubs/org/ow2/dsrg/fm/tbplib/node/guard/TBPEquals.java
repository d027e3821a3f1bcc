/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node.guard;

/** left == right */
public class TBPEquals<R> extends TBPBinaryScalarCondition<R> {

    public TBPEquals(R left, R right) {
        super(left, right);
    }

    public ITBPCondition<R> createNegation() {
        return new TBPNotEquals<R>(getLeft(), getRight());
    }

    @Override
    public String toString() {
        return getLeft() + " == " + getRight();
    }
}
