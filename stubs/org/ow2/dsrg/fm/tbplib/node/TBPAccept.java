/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

public class TBPAccept<R> extends TBPNode<R> {

    private R method;

    /** Unresolved, the method is the string "iface.method"; resolved, the provided method. */
    public TBPAccept(R method) {
        this.method = method;
    }

    public R getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return "?" + method;
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        return visitor.visitParsedAccept(this);
    }
}
