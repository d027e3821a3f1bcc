/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.ltsa;

import java.io.OutputStream;
import java.util.Map;

import org.ow2.dsrg.fm.tbplib.node.TBPNode;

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
            throw new UnsupportedOperationException("Not implemented yet.");
        }

        public String createEdgeLabel(Automaton a, int sourceState, long event, int targetState) {
            throw new UnsupportedOperationException("Not implemented yet.");
        }

        public String createTransitionLabel(LTS<? extends TBPNode<R>, R> transition) {
            throw new UnsupportedOperationException("Not implemented yet.");
        }

        public String createTransitionLabel(LTSA<?, R> transition) {
            throw new UnsupportedOperationException("Not implemented yet.");
        }
    }

    public static <R> void printLTSSpecificationToDot(LTSSpecification<R> spec, LabelFactory<R> factory,
            OutputStream out) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    /** Uses only the LTSA interface, so compacted threads print as well. */
    public static <R> void printLTSASpecificationToDot(LTSASpecification<TBPNode<R>, R> spec,
            LabelFactory<R> factory, OutputStream out) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    /** Prints each automaton of the map as a cluster titled by its key. */
    public static <R> void printDFAsToDot(Map<String, DFA> automata, LabelFactory<R> factory, OutputStream out) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }
}
