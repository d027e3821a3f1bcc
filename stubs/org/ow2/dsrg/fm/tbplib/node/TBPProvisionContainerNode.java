/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

public class TBPProvisionContainerNode<R> extends TBPNode<R> {

    private String name;

    public TBPProvisionContainerNode(String name, TBPNode<R> child) {
        super(child);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public TBPNode<R> getChild() {
        return children.get(0);
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        return visitor.visitParsedProvisionContainerNode(this);
    }
}
