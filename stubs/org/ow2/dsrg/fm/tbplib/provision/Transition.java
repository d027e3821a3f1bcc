/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.provision;

import java.util.Collections;
import java.util.List;

/** A transition of a provision automaton: the target state and the symbols it outputs. */
public class Transition<T> {

    /** Whether an output symbol takes (Up) or abandons (Down) an instance. */
    public enum OutputSymbolDirection {
        Up, Down
    }

    /** A symbol output by a transition, with its direction. */
    public static class OutputSymbol<T> {
        private final T symbol;
        private final OutputSymbolDirection direction;

        public OutputSymbol(T symbol, OutputSymbolDirection direction) {
            this.symbol = symbol;
            this.direction = direction;
        }

        public T getSymbol() {
            return symbol;
        }

        public OutputSymbolDirection getDirection() {
            return direction;
        }

        @Override
        public String toString() {
            return (direction == OutputSymbolDirection.Up ? "++" : "--") + symbol;
        }
    }

    private final int targetState;
    private final List<OutputSymbol<T>> outputSymbols;

    /** A null list of output symbols stands for none. */
    public Transition(int targetState, List<OutputSymbol<T>> outputSymbols) {
        this.targetState = targetState;
        this.outputSymbols = outputSymbols == null ? Collections.<OutputSymbol<T>>emptyList() : outputSymbols;
    }

    /** The target state; -1 means invalid. */
    public int getTargetState() {
        return targetState;
    }

    /** The output symbols in order; never null. */
    public List<OutputSymbol<T>> getOutputSymbols() {
        return outputSymbols;
    }

    @Override
    public String toString() {
        return "-> " + targetState + " " + outputSymbols;
    }
}
