package org.ow2.dsrg.fm.badger.ca.statespace;

import java.util.Map;

/**
 * Represents a state of the global memory valuation.
 * @param <NAME> the type of the variable name
 * @param <VAL> the type of the variable valuation
 */
public interface GlobalState<NAME, VAL>
        extends VariableValuation<NAME, VAL> {
    /**
     * Returns the global state that results from applying the given valuation.
     */
    GlobalState<NAME, VAL> modify(Map<NAME, VAL> valuation);
}
