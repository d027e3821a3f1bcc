/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.ow2.dsrg.fm.tbplib.node.TBPAssignment;
import org.ow2.dsrg.fm.tbplib.node.TBPImperativeNull;
import org.ow2.dsrg.fm.tbplib.node.TBPMethodDeclaration;
import org.ow2.dsrg.fm.tbplib.node.TBPNode;
import org.ow2.dsrg.fm.tbplib.node.TBPReturn;
import org.ow2.dsrg.fm.tbplib.node.TBPThreadContainerNode;
import org.ow2.dsrg.fm.tbplib.provision.ProvisionAutomaton;
import org.ow2.dsrg.fm.tbplib.provision.Transition;
import org.ow2.dsrg.fm.tbplib.util.DOTPrintStream;
import org.ow2.dsrg.fm.tbplib.util.DOTPrintStreamWithSubgraphs;
import org.ow2.dsrg.fm.tbplib.util.DOTPrintStreamWithSubgraphs.NodeShape;

/** Prints LTSs, LTSAs and DFAs as Graphviz DOT; the printers flush and close the stream. */
public class AutomatonToDot {

    private AutomatonToDot() {
    }

    /** Labels for nodes and edges of the printed graphs. */
    public static interface LabelFactory<R> {
        String createNodeLabel(Automaton a, int state);

        String createEdgeLabel(Automaton a, int sourceState, long event, int targetState);

        String referenceToString(R reference);

        String createTransitionLabel(LTS<? extends TBPNode<R>, R> transition);

        String createTransitionLabel(LTSA<?, R> transition);
    }

    /** Label factory for LTS and LTSA graphs; subclasses render references, statements and assignments. */
    public abstract static class LTSALabelFactoryBase<R> implements LabelFactory<R> {

        /** Renders a statement node, or returns null to use the default rendering. */
        protected abstract String ltsLabelToString(TBPNode<R> label);

        /** Renders an assignment (or atomic sequence of them), or returns null if it is none. */
        protected abstract String ltsAssignmentToString(TBPNode<R> label);

        public String createNodeLabel(Automaton a, int state) {
            return String.valueOf(state);
        }

        public String createEdgeLabel(Automaton a, int sourceState, long event, int targetState) {
            return String.valueOf(event);
        }

        /** The guard in brackets (if any), then the statement. */
        public String createTransitionLabel(LTS<? extends TBPNode<R>, R> transition) {
            return join(transition.getGuard(), List.of(nodeToString(transition.getLabel())));
        }

        /** The guard in brackets (if any), then the labels, then the assignments; roots name their thread or method. */
        @SuppressWarnings("unchecked")
        public String createTransitionLabel(LTSA<?, R> transition) {
            List<Object> lines = new ArrayList<Object>();
            for (Label<R> l : transition.getLabels()) {
                R v = l.getReturnValue();
                lines.add(l.isMethodCall() ? "!" + l.getMethod() + "(" + l.getParameters().stream()
                        .map(this::referenceToString).collect(Collectors.joining(", ")) + ")"
                        : "return " + l.getMethod() + (v == null ? "" : ": " + referenceToString(v)));
            }
            if (transition instanceof LTSAThread) {
                lines.add("thread " + referenceToString(((LTSAThread<?, R>) transition).getName()));
            } else if (transition.getCodeReference() instanceof TBPMethodDeclaration) {
                lines.add(nodeToString((TBPNode<R>) transition.getCodeReference()));
            }
            for (TBPAssignment<R> a : transition.getAssignments()) {
                lines.add(nodeToString(a));
            }
            return join(transition.getGuard(), lines);
        }

        private String nodeToString(TBPNode<R> n) {
            String s = ltsLabelToString(n);
            s = s != null ? s : ltsAssignmentToString(n);
            if (s != null || n == null) {
                return s == null ? "" : s;
            } else if (n instanceof TBPThreadContainerNode) {
                return "thread " + referenceToString(((TBPThreadContainerNode<R>) n).getName());
            } else if (n instanceof TBPMethodDeclaration) {
                return "method " + ((TBPMethodDeclaration<R>) n).getMethod();
            } else if (n instanceof TBPReturn) {
                R v = ((TBPReturn<R>) n).getIdf();
                return v == null ? "return" : "return " + referenceToString(v);
            }
            return n instanceof TBPImperativeNull ? "null" : n.getClass().getSimpleName();
        }

        private static String join(Object guard, List<Object> lines) {
            StringBuilder b = new StringBuilder(guard == null ? "" : "[" + guard + "]");
            for (Object line : lines) {
                b.append(b.length() == 0 ? "" : "\n").append(line);
            }
            return b.toString();
        }
    }

    public static <R> void printLTSSpecificationToDot(LTSSpecification<R> spec, LabelFactory<R> factory,
            OutputStream out) {
        List<LTS<? extends TBPNode<R>, R>> roots = new ArrayList<LTS<? extends TBPNode<R>, R>>(spec.getThreads());
        roots.addAll(spec.getMethods());
        printGraph(new DOTPrintStream(out), roots, LTS::getTransitions, n -> factory.createTransitionLabel(n));
    }

    /** Uses only the LTSA interface, so compacted threads print as well. */
    public static <R> void printLTSASpecificationToDot(LTSASpecification<TBPNode<R>, R> spec,
            LabelFactory<R> factory, OutputStream out) {
        List<LTSA<TBPNode<R>, R>> roots = new ArrayList<LTSA<TBPNode<R>, R>>(spec.getThreads());
        roots.addAll(spec.getMethods());
        printGraph(new DOTPrintStream(out), roots, LTSA::getTransitions, n -> factory.createTransitionLabel(n));
    }

    /** Prints the graphs reachable from the roots; nodes are told apart by identity, so cycles and shared nodes print once. */
    private static <T> void printGraph(DOTPrintStream s, Collection<? extends T> roots,
            Function<T, Collection<? extends T>> next, Function<T, String> label) {
        Map<T, Integer> ids = new IdentityHashMap<T, Integer>();
        Deque<T> todo = new ArrayDeque<T>();
        for (T root : roots) {
            if (ids.putIfAbsent(root, ids.size()) == null) {
                todo.addLast(root);
            }
        }
        while (!todo.isEmpty()) {
            T n = todo.pop();
            s.node(ids.get(n), label.apply(n));
            for (T m : next.apply(n)) {
                if (ids.putIfAbsent(m, ids.size()) == null) {
                    todo.push(m);
                }
                s.edge(ids.get(n), ids.get(m));
            }
        }
        s.DOTclose();
    }

    /**
     * Prints each automaton of the map as a cluster titled by its key: states 0..n-1 (the initial one
     * filled, accepting ones double-circled), an edge for each event of DFA.getEvents with a target.
     */
    public static <R> void printDFAsToDot(Map<String, DFA> automata, LabelFactory<R> factory, OutputStream out) {
        DOTPrintStreamWithSubgraphs s = new DOTPrintStreamWithSubgraphs(out);
        int base = 0;
        for (Map.Entry<String, DFA> e : new TreeMap<String, DFA>(automata).entrySet()) {
            DFA a = e.getValue();
            s.beginSubgraph(e.getKey());
            for (int q = 0; q < a.getNumberOfState(); q++) {
                s.changeNodeShape(a.isAccepting(q) ? NodeShape.DOUBLECIRCLE : NodeShape.ELLIPSE);
                s.filled = q == a.initialState();
                s.node(base + q, factory.createNodeLabel(a, q));
            }
            s.filled = false;
            for (int q = 0; q < a.getNumberOfState(); q++) {
                for (long event : a.getEvents(q)) {
                    Transition<?> t = a instanceof ProvisionAutomaton ? ((ProvisionAutomaton<?>) a).getTransition(q, event) : null;
                    int target = a instanceof ProvisionAutomaton ? (t == null ? -1 : t.getTargetState()) : a.nextState(q, event);
                    if (target >= 0) {
                        s.edge(base + q, base + target, factory.createEdgeLabel(a, q, event, target));
                    }
                }
            }
            s.endSubgraph();
            base += a.getNumberOfState();
        }
        s.DOTclose();
    }
}
