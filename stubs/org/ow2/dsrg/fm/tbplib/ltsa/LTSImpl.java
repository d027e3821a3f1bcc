/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ow2.dsrg.fm.tbplib.node.TBPMethodDeclaration;
import org.ow2.dsrg.fm.tbplib.node.TBPNode;
import org.ow2.dsrg.fm.tbplib.node.TBPThreadContainerNode;
import org.ow2.dsrg.fm.tbplib.node.guard.ITBPCondition;

/** Plain LTS node; equality is identity. */
public class LTSImpl<N extends TBPNode<R>, R> implements LTS<N, R> {
    private final N label;
    private final ITBPCondition<R> guard;
    private final List<LTS<? extends TBPNode<R>, R>> transitions = new ArrayList<LTS<? extends TBPNode<R>, R>>();

    protected LTSImpl(N label, ITBPCondition<R> guard) {
        this.label = label;
        this.guard = guard;
    }

    /** Creates a node: an LTSThread for a thread container, an LTSMethod for a method declaration. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <N extends TBPNode<R>, R> LTS<N, R> createInstance(N node, ITBPCondition<R> guard) {
        if (node instanceof TBPThreadContainerNode) {
            return (LTS) new ThreadImpl<R>((TBPThreadContainerNode<R>) node, guard);
        }
        if (node instanceof TBPMethodDeclaration) {
            return (LTS) new MethodImpl<R>((TBPMethodDeclaration<R>) node, guard);
        }
        return new LTSImpl<N, R>(node, guard);
    }

    public N getLabel() {
        return label;
    }

    public ITBPCondition<R> getGuard() {
        return guard;
    }

    public List<LTS<? extends TBPNode<R>, R>> getTransitions() {
        return Collections.unmodifiableList(transitions);
    }

    public void connectTransition(LTS<? extends TBPNode<R>, R> next) {
        if (!transitions.contains(next)) {
            transitions.add(next);
        }
    }

    @Override
    public String toString() {
        return "LTS[" + label + (guard == null ? "" : " if " + guard) + "]";
    }

    private static final class ThreadImpl<R> extends LTSImpl<TBPThreadContainerNode<R>, R> implements LTSThread<R> {
        ThreadImpl(TBPThreadContainerNode<R> label, ITBPCondition<R> guard) {
            super(label, guard);
        }
    }

    private static final class MethodImpl<R> extends LTSImpl<TBPMethodDeclaration<R>, R> implements LTSMethod<R> {
        MethodImpl(TBPMethodDeclaration<R> label, ITBPCondition<R> guard) {
            super(label, guard);
        }
    }
}
