package org.ow2.dsrg.fm.badger.ca.statespace.encoding;

import org.ow2.dsrg.fm.badger.ca.statespace.LocalState;

/**
 * Represents an encoder which encodes a local state to a local state code.
 * @param <NAME> the type of the variable name
 * @param <VALUE> the type of the variable valuation
 */
public interface LocalStateEncoder<NAME, VALUE> {
    LocalStateCode encodeState(LocalState<NAME, VALUE> state);
    /**
     * Must invert encodeState for codes produced by this encoder.
     */
    LocalState<NAME, VALUE> decodeLocalState(LocalStateCode code);
}
