/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa.visitor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Set;

import org.ow2.dsrg.fm.tbplib.ltsa.LTSA;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSAThread;
import org.ow2.dsrg.fm.tbplib.ltsa.Label;

/** Collects the labels of every node reachable from the visited node (itself included); cycle safe, reusable. */
public class CollectLTSALabelsVisitor<N, R> implements LTSAVisitor<Collection<Label<R>>, N, R> {

    public Collection<Label<R>> visit(LTSA<N, R> node) {
        return collect(node);
    }

    public Collection<Label<R>> visitThread(LTSAThread<N, R> thread) {
        return collect(thread);
    }

    private Collection<Label<R>> collect(LTSA<N, R> start) {
        Collection<Label<R>> labels = new ArrayList<Label<R>>();
        Set<LTSA<N, R>> visited = Collections.newSetFromMap(new IdentityHashMap<LTSA<N, R>, Boolean>());
        Deque<LTSA<N, R>> stack = new ArrayDeque<LTSA<N, R>>();
        stack.push(start);
        visited.add(start);
        while (!stack.isEmpty()) {
            LTSA<N, R> node = stack.pop();
            labels.addAll(node.getLabels());
            for (LTSA<N, R> next : node.getTransitions()) {
                if (visited.add(next)) {
                    stack.push(next);
                }
            }
        }
        return labels;
    }
}
