/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import java.util.List;
import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

public class TBPThreadContainerNode<R> extends TBPNode<R> {

    private R name;
    private List<TBPVariableDefinition<R>> locals;

    public TBPThreadContainerNode(R name, List<TBPVariableDefinition<R>> locals, TBPNode<R> child) {
        super(child);
        this.name = name;
        this.locals = locals;
    }

    public R getName() {
        return name;
    }

    public List<TBPVariableDefinition<R>> getLocals() {
        return locals;
    }

    public TBPNode<R> getChild() {
        return children.get(0);
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        return visitor.visitParsedThreadContainerNode(this);
    }
}
