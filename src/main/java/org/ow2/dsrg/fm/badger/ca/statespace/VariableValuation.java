package org.ow2.dsrg.fm.badger.ca.statespace;

import java.util.Map;

/**
 * Represents a valuation for variables.
 * @param <NAME> the type of the variable name
 * @param <VAL> the type of the variable valuation
 */
public interface VariableValuation<NAME, VAL> {
    VAL getValueOfVariable(NAME variableName);
    /**
     * Tells whether the variable belongs to this valuation.
     */
    boolean contains(NAME variableName);
    Map<NAME, VAL> getVariableValuation();
}
