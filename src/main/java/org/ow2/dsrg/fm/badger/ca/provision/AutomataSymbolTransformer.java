/*
 * Maps counter-limit symbols to location references and keeps one reference per symbol. On the
 * first transform of a symbol, the factory builds an automaton from it with the local state
 * encoder. That automaton's hash code becomes the program counter and the symbol's upper limit
 * becomes the bound. Later calls with an equal symbol return the cached reference.
 */
package org.ow2.dsrg.fm.badger.ca.provision;

import java.util.HashMap;
import java.util.Map;

import org.ow2.dsrg.fm.badger.ca.statespace.LocationReference;
import org.ow2.dsrg.fm.badger.ca.statespace.encoding.LocalStateEncoder;
import org.ow2.dsrg.fm.badger.ca.statespace.impl.LocationReferenceImpl;
import org.ow2.dsrg.fm.badger.ca.statespace.impl.ltsa.CompactLTSAFactory;
import org.ow2.dsrg.fm.tbplib.provision.CounterLimit;
import org.ow2.dsrg.fm.tbplib.provision.SymbolTransformer;

public class AutomataSymbolTransformer<SYM extends CounterLimit, VARIABLE_NAME, VARIABLE_VALUE> 
  implements SymbolTransformer<SYM, LocationReference> {

  public AutomataSymbolTransformer(CompactLTSAFactory<?, ?, VARIABLE_NAME, VARIABLE_VALUE> factory, LocalStateEncoder<VARIABLE_NAME,VARIABLE_VALUE> localStateEncoder) {
    this.factory = factory;
    this.localStateEncoder = localStateEncoder;
  }
  
  /**
   * Keyed by the symbol's equals and hashCode. Entries are never removed, so the map grows by one
   * entry for each distinct symbol.
   */
  private Map<SYM, LocationReference> alreadyTransformedSymbols = new HashMap<SYM, LocationReference>();
  private CompactLTSAFactory<?, ?, VARIABLE_NAME, VARIABLE_VALUE> factory;
  private LocalStateEncoder<VARIABLE_NAME, VARIABLE_VALUE> localStateEncoder;
  
  public LocationReference transform(SYM s) {
    LocationReference r = alreadyTransformedSymbols.get(s);
    if (r == null) {
      int pc = factory.create(localStateEncoder, s).hashCode();
      r = new LocationReferenceImpl(pc, s.getUpperLimit());
      alreadyTransformedSymbols.put(s, r);
    }
    return r;
  }
  
}
