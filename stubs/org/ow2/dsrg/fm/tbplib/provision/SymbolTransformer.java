/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.provision;

/** Maps symbols of one kind to symbols of another. */
public interface SymbolTransformer<S, T> {

    T transform(S symbol);
}
