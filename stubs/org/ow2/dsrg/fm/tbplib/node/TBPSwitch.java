/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import java.util.List;
import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

public class TBPSwitch<R> extends TBPNode<R> {

    private TBPValue<R> value;
    private List<R> cases;
    private boolean hasDefault;
    private boolean nondeterministic;

    /**
     * The bodies follow the cases in order; the default body, if any, comes last among the
     * children. A nondeterministic switch takes any branch whatever the value.
     */
    public TBPSwitch(TBPValue<R> value, List<R> cases, List<TBPNode<R>> bodies, TBPNode<R> defaultBranch,
            boolean nondeterministic) {
        this.value = value;
        this.cases = cases;
        this.hasDefault = defaultBranch != null;
        this.nondeterministic = nondeterministic;
        children.addAll(bodies);
        if (defaultBranch != null) {
            children.add(defaultBranch);
        }
    }

    public TBPValue<R> getValue() {
        return value;
    }

    public List<R> getCases() {
        return cases;
    }

    public TBPNode<R> getDefaultBranch() {
        return hasDefault ? children.get(children.size() - 1) : null;
    }

    public boolean isNondeterministic() {
        return nondeterministic;
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        return visitor.visitParsedSwitch(this);
    }
}
