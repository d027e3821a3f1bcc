/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

public class TBPAssignment<R> extends TBPNode<R> {

    private R idf;

    public TBPAssignment(R idf, TBPValue<R> value) {
        super(value);
        this.idf = idf;
    }

    public R getIdf() {
        return idf;
    }

    public TBPNode<R> getChild() {
        return children.get(0);
    }

    @Override
    public String toString() {
        return idf + " <- " + children.get(0);
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        return visitor.visitParsedAssignment(this);
    }
}
