/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import org.ow2.dsrg.fm.tbplib.reference.MethodCall;
import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

public class TBPValue<R> extends TBPNode<R> {

    private R varname;
    private MethodCall<R> methodCall;

    /** A variable, parameter or constant; null stands for "?" (any value). */
    public TBPValue(R varname) {
        this.varname = varname;
    }

    public TBPValue(MethodCall<R> methodCall) {
        this.methodCall = methodCall;
    }

    public boolean isMethodCall() {
        return methodCall != null;
    }

    /** True for "?": any value of the target's type. */
    public boolean isArbitrary() {
        return methodCall == null && varname == null;
    }

    public MethodCall<R> getMethodCall() {
        return methodCall;
    }

    public R getVarname() {
        return varname;
    }

    @Override
    public String toString() {
        return isMethodCall() ? "!" + methodCall : (varname == null ? "?" : varname.toString());
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        return visitor.visitParsedValue(this);
    }
}
