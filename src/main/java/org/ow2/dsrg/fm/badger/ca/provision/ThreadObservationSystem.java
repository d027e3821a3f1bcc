package org.ow2.dsrg.fm.badger.ca.provision;

import java.util.Collection;
import java.util.List;

import org.ow2.dsrg.fm.badger.ca.statespace.LocationReference;
import org.ow2.dsrg.fm.badger.ca.util.Pair;
import org.ow2.dsrg.fm.tbplib.ltsa.Observer;
import org.ow2.dsrg.fm.tbplib.provision.ObservingProvisionAutomaton;

/**
 * Holder for automata that have to be used when checking
 * whether the program control can get to a error state.
 */
public interface ThreadObservationSystem<VARNAME> {
  /**
   * Each automaton and observer comes paired with the list of variable names it is used with.
   */
  public Collection<Pair<ObservingProvisionAutomaton<LocationReference>,List<VARNAME>>> getProvisionAutomata();
  public Collection<Pair<Observer,List<VARNAME>>> getObservers();
}
