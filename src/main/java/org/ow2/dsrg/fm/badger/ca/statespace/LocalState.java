package org.ow2.dsrg.fm.badger.ca.statespace;

import java.util.Map;

import org.ow2.dsrg.fm.badger.ca.statespace.encoding.LocalStateCode;

/**
 * Represents a state of the local memory valuation.
 * @param <NAME> the type of the variable name
 * @param <VAL> the type of the variable valuation
 */
public interface LocalState<NAME, VAL>
        extends VariableValuation<NAME, VAL>, LocalStateCode {
    /**
     * Selects the LTSA, encoder and counter limit in the repository.
     */
    int getProgramCounterValue();
    /**
     * These overloads change the program counter, the valuation, or both.
     */
    LocalState<NAME, VAL> modify(int programCounterValue);
    LocalState<NAME, VAL> modify(Map<NAME, VAL> valuation);
    LocalState<NAME, VAL> modify(int programCounterValue,
                                 Map<NAME, VAL> valuation);
}
