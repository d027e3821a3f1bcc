/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

public class TBPReturn<R> extends TBPNode<R> {

    private R idf;

    /** idf is the returned value, null for a void return. */
    public TBPReturn(R idf) {
        this.idf = idf;
    }

    public R getIdf() {
        return idf;
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        return visitor.visitParsedReturn(this);
    }
}
