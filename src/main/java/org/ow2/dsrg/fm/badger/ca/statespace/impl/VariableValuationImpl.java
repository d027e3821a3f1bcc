/*
 * Base for immutable maps from variable names to values, built in two phases. The constructor and
 * addVariableValuesMapping fill a private HashMap copy. finishInitialization then replaces it with
 * an unmodifiable view, or an empty map, and fixes the hash code as the entry count. Subclasses
 * must call finishInitialization before use, because until then vars may be null. Equality
 * compares the mappings entry by entry and also accepts any other VariableValuation.
 */
package org.ow2.dsrg.fm.badger.ca.statespace.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.ow2.dsrg.fm.badger.ca.statespace.VariableValuation;

public abstract class VariableValuationImpl<NAME, VAL>
        implements VariableValuation<NAME, VAL>
{
    protected VariableValuationImpl(Map<NAME, VAL> valuation)
    {
        addVariableValuesMapping(valuation);
        // The hash code stays 0 until finishInitialization sets it.
        this.hashCode = 0;
    }

    // ------------------------
    // Implementation of VariableValuation<NAME,VAL> interface:

    public VAL getValueOfVariable(NAME variableName)
    {
        return vars.get(variableName);
    }

    public boolean contains(NAME v)
    {
        return vars.containsKey(v);
    }

    public Map<NAME, VAL> getVariableValuation()
    {
        return Collections.unmodifiableMap(vars);
    }

    protected void addVariableValuesMapping(Map<NAME, VAL> variableValues)
    {
        // Null and empty maps add nothing, so vars can stay null until finishInitialization.
        if((variableValues == null) || variableValues.isEmpty())
        {
            return;
        }

        //we do not check wheter or not *variableValues* is already unmodifiable, simply
        //create a copy in the internal map...
        if(vars == null)
        {
            // The first non-empty map is copied, and later calls overwrite keys with putAll. After
            // finishInitialization the map is unmodifiable, so this method may only be called
            // before then.
            vars = new HashMap<NAME, VAL>(variableValues);
        }
        else
        {
            vars.putAll(variableValues);
        }
    }

    protected void finishInitialization()
    {
        if(vars == null)
        {
            vars = Collections.emptyMap();
        }
        else
        {
            vars = Collections.unmodifiableMap(vars);
        }
        // Using the size as the hash code keeps it consistent with equals, since equal maps always
        // have equal sizes.
        this.hashCode = vars.size();
    }

    // ---------------------------------------------------------
    // implementation of equals method:

    @Override
    public int hashCode()
    {
        return hashCode;
    }

    private boolean equalsVariableValuationImpl(VariableValuationImpl<?, ?> that)
    {
        // The cached hash codes act as a cheap size check before the entries are compared.
        return (that != null) &&
                (hashCode == that.hashCode) &&
                mapEquals(this.vars, that.vars);
    }

    private boolean equalsVariableValuation(VariableValuation<?, ?> that)
    {
        return (that != null) &&
                mapEquals(this.vars, that.getVariableValuation());
    }

    private static boolean mapEquals(Map<?, ?> left, Map<?, ?> right)
    {
        if(left == right)
        {
            return true;
        }
        else if((left == null) || (right == null) || (left.size() != right.size()))
        {
            return false;
        }
        else
        {
            // Because the sizes match, finding each left key in right with an equal value proves
            // the maps equal. A key mapped to null on either side makes the maps unequal.
            for(Map.Entry<?, ?> entry : left.entrySet())
            {
                Object v = right.get(entry.getKey());
                if((v == null) || !v.equals(entry.getValue()))
                {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        else if(o instanceof VariableValuationImpl)
        {
            // Another VariableValuationImpl is compared through its fields directly; any other
            // VariableValuation is compared only through getVariableValuation.
            return equalsVariableValuationImpl((VariableValuationImpl)o);
        }
        else if(o instanceof VariableValuation)
        {
            return equalsVariableValuation((VariableValuation)o);
        }
        else
        {
            return false;
        }
    }

    // ---------------------------------------------------------
    // implementation of java.lang.Object toString:

    protected StringBuilder appendAsString(StringBuilder sb, String separator, boolean startWithSeparator)
    {
        // With startWithSeparator false the output is, for example, "x=1, y=2"; with true a
        // separator also comes before the first entry. A null name or value prints as <null>, and
        // the order follows the map's iteration.
        boolean first = !startWithSeparator;
        if((sb != null) && (vars != null))
        {
            for(Map.Entry<NAME,VAL> e : vars.entrySet())
            {
                NAME n = e.getKey();
                VAL v = e.getValue();
                if(first)
                {
                    first = false;
                }
                else
                {
                    sb.append(separator);
                }
                sb.append((n == null) ? "<null>" : n.toString()).
                    append("=").
                    append((v == null) ? "<null>" : v.toString());
            }
        }
        // A null sb is returned as null without appending anything.
        return sb;
     }
    
    @Override
    public String toString()
    {
        return appendAsString(new StringBuilder(), ", ", false).toString();
    }

    // ------------
    // data fields:

    protected Map<NAME, VAL> vars = null;
    protected int hashCode;
}
