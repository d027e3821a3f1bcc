/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import org.ow2.dsrg.fm.tbplib.reference.MethodCall;
import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

public class TBPEmit<R> extends TBPNode<R> {

    private MethodCall<R> methodCall;

    public TBPEmit(MethodCall<R> methodCall) {
        this.methodCall = methodCall;
    }

    public MethodCall<R> getMethodCall() {
        return methodCall;
    }

    @Override
    public String toString() {
        return "!" + methodCall;
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        return visitor.visitParsedEmit(this);
    }
}
