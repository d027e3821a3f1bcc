/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import java.util.List;
import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

public class TBPMethodDeclaration<R> extends TBPNode<R> {

    private R method;
    private List<TBPVariableDefinition<R>> locals;

    /** Unresolved, the method is the string "iface.method"; resolved, the provided method. */
    public TBPMethodDeclaration(R method, List<TBPVariableDefinition<R>> locals, TBPNode<R> child) {
        super(child);
        this.method = method;
        this.locals = locals;
    }

    public R getMethod() {
        return method;
    }

    public List<TBPVariableDefinition<R>> getLocals() {
        return locals;
    }

    public TBPNode<R> getChild() {
        return children.get(0);
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        return visitor.visitParsedMethodDeclaration(this);
    }
}
