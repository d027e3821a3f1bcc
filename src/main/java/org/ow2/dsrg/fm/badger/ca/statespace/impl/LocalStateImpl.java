/*
 * Represents a local state as a program counter plus a variable valuation inherited from
 * VariableValuationImpl. Each modify variant builds a new instance from this one's map, merges the
 * new values over it, and then calls finishInitialization to freeze the map and fix the hash. An
 * instance is therefore never changed once it is handed out.
 */
package org.ow2.dsrg.fm.badger.ca.statespace.impl;

import java.util.Map;

import org.ow2.dsrg.fm.badger.ca.statespace.LocalState;

public class LocalStateImpl<NAME, VAL> extends VariableValuationImpl<NAME, VAL> implements LocalState<NAME,VAL>
{
    public LocalStateImpl()
    {
        // Starts at program counter 0 with no variables; finishInitialization then replaces the
        // null map with an empty one.
        this(0, null);
        finishInitialization();
    }

    /**
     * Leaves the object half built: the caller must still call finishInitialization, as the public
     * constructor and modify do.
     */
    protected LocalStateImpl(int programCounterValue, Map<NAME, VAL> variableValues)
    {
        super(variableValues);
        this.pc = programCounterValue;
    }

    // --------------------------------------------------------------
    // implementation of LocalState<NAME,VAL> interface:

    public int getProgramCounterValue()
    {
        return this.pc;
    }

    public LocalState<NAME, VAL> modify(int newProgramCounterValue)
    {
        // Passing null keeps every variable value, since addVariableValuesMapping ignores a null
        // map.
        return modify(newProgramCounterValue, null);
    }

    public LocalState<NAME, VAL> modify(Map<NAME, VAL> newVariableValues)
    {
        return modify(this.pc, newVariableValues);
    }

    public LocalState<NAME, VAL> modify(int newProgramCounterValue, Map<NAME, VAL> newVariableValues)
    {
        // The constructor copies this state's map into a fresh HashMap, and the new values then
        // overwrite matching keys. For example, {x=1,y=2} modified with {y=3} gives {x=1,y=3}.
        LocalStateImpl<NAME, VAL> modified = new LocalStateImpl<NAME, VAL>(newProgramCounterValue, vars);
        modified.addVariableValuesMapping(newVariableValues);
        modified.finishInitialization();
        return modified;
    }

    // -------------------------------------------------------------------------------------
    // equals(.) and hashCode() methods, derived from implementation in VariableValuationImpl:

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        if(o == this)
        {
            return true;
        }
        else if((o == null) || !(o instanceof LocalState))
        {
            return false;
        }
        else
        {
            // Equal states need the same program counter and the same mapping, while hashCode
            // ignores the counter. States that differ only in program counter therefore share a
            // hash code but are not equal.
            return (((LocalState)o).getProgramCounterValue() == getProgramCounterValue()) &&
                super.equals(o);
        }
    }

    // --------------------------------------------------------------
    // implementation of Object toString:

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("PC=").append(pc);
        // Passing true puts the separator before the first variable as well, giving for example
        // "PC=3, x=1".
        appendAsString(sb, ", ", true);
        return sb.toString();
    }

    // ------------
    // data fields:

    private int pc;
}
