/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa.visitor;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ow2.dsrg.fm.tbplib.ltsa.LTSA;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSAMethod;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSAThread;
import org.ow2.dsrg.fm.tbplib.ltsa.Label;
import org.ow2.dsrg.fm.tbplib.node.TBPNode;

/**
 * Finds the call labels reachable from the visited node (itself included; cycle safe) and maps
 * each to the reaction that resolveCalledMethod picks for it. The map keeps discovery order.
 */
public abstract class FindMethodCallsVisitor<R>
        implements LTSAVisitor<Map<Label<R>, LTSAMethod<TBPNode<R>, R>>, TBPNode<R>, R> {

    /** The reaction that implements a call of the method through the interface with these arguments. */
    protected abstract LTSAMethod<TBPNode<R>, R> resolveCalledMethod(R iface, R method, List<R> parameters);

    public Map<Label<R>, LTSAMethod<TBPNode<R>, R>> visit(LTSA<TBPNode<R>, R> node) {
        return find(node);
    }

    public Map<Label<R>, LTSAMethod<TBPNode<R>, R>> visitThread(LTSAThread<TBPNode<R>, R> thread) {
        return find(thread);
    }

    private Map<Label<R>, LTSAMethod<TBPNode<R>, R>> find(LTSA<TBPNode<R>, R> start) {
        Map<Label<R>, LTSAMethod<TBPNode<R>, R>> calls = new LinkedHashMap<Label<R>, LTSAMethod<TBPNode<R>, R>>();
        Set<LTSA<TBPNode<R>, R>> visited = Collections.newSetFromMap(new IdentityHashMap<LTSA<TBPNode<R>, R>, Boolean>());
        Deque<LTSA<TBPNode<R>, R>> stack = new ArrayDeque<LTSA<TBPNode<R>, R>>();
        stack.push(start);
        visited.add(start);
        while (!stack.isEmpty()) {
            LTSA<TBPNode<R>, R> node = stack.pop();
            for (Label<R> label : node.getLabels()) {
                if (label.isMethodCall() && !calls.containsKey(label)) {
                    calls.put(label, resolveCalledMethod(label.getInterface(), label.getMethod(), label.getParameters()));
                }
            }
            for (LTSA<TBPNode<R>, R> next : node.getTransitions()) {
                if (visited.add(next)) {
                    stack.push(next);
                }
            }
        }
        return calls;
    }
}
