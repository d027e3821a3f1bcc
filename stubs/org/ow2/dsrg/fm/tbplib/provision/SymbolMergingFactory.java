/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.provision;

/** Merges two state symbols into one, for states a provision automaton joins. */
public interface SymbolMergingFactory<T> {

    T merge(T first, T second);
}
