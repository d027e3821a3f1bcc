/*
 * Global variable valuation whose modify returns a new instance built from this instance's
 * mappings plus the new ones; equality accepts any GlobalState and defers to the superclass
 * comparison.
 */
package org.ow2.dsrg.fm.badger.ca.statespace.impl;

import java.util.Map;

import org.ow2.dsrg.fm.badger.ca.statespace.GlobalState;

public class GlobalStateImpl<NAME, VAL> extends VariableValuationImpl<NAME, VAL> implements GlobalState<NAME, VAL> 
{
  public GlobalStateImpl()
  {
    // A null map is passed up before initialization is finished.
    this(null);
    this.finishInitialization();
  }
  
  protected GlobalStateImpl(Map<NAME, VAL> variableValues) 
  {
    super(variableValues);
  }

  @Override
  public GlobalState<NAME, VAL> modify(Map<NAME, VAL> newVariableValues) 
  {
    GlobalStateImpl<NAME, VAL> modified = new GlobalStateImpl<NAME, VAL>(this.vars);
    // New mappings are added before finishInitialization, matching the order the default
    // constructor uses.
    modified.addVariableValuesMapping(newVariableValues);
    modified.finishInitialization();
    return modified;
  }

  @Override
  public int hashCode()
  {
    return super.hashCode();
  }

  @Override
  public boolean equals(Object o)
  {
    if(o == this) return true;
    else if(o == null) return false;
    else if(o instanceof GlobalState<?,?>)
    {
      // Any GlobalState implementation can compare equal, not only this class.
      return super.equals(o);
    }
    else
    {
      return false;
    }
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    super.appendAsString(sb, ", ", false);
    return sb.toString();
  }
}
