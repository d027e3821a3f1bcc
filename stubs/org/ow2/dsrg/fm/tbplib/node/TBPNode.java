/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

/** A node of a parsed specification; R is the type of the references the nodes hold. */
public abstract class TBPNode<R> {
    protected final List<TBPNode<R>> children;

    @SafeVarargs
    protected TBPNode(TBPNode<R>... children) {
        this.children = new ArrayList<TBPNode<R>>(Arrays.asList(children));
    }

    public abstract <T> T visit(TBPVisitor<T, R> visitor);

    public TBPNode<R> getChild(int index) {
        return children.get(index);
    }

    public List<TBPNode<R>> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + (children.isEmpty() ? "" : children.toString());
    }
}
