/*
 * Encodes a local state as itself, because every LocalState is already a LocalStateCode, and
 * decodes by casting back.
 */
package org.ow2.dsrg.fm.badger.ca.statespace.encoding.impl;

import org.ow2.dsrg.fm.badger.ca.statespace.LocalState;
import org.ow2.dsrg.fm.badger.ca.statespace.encoding.LocalStateCode;
import org.ow2.dsrg.fm.badger.ca.statespace.encoding.LocalStateEncoder;

@SuppressWarnings("unchecked")
public class PlainLocalStateEncoderImpl<NAME, VALUE>
        implements LocalStateEncoder<NAME, VALUE> {

    public LocalStateCode encodeState(LocalState<NAME, VALUE> state) {
        return state;
    }

    public LocalState<NAME, VALUE> decodeLocalState(LocalStateCode code) {
        // A code that is not a LocalState throws ClassCastException; type arguments go unchecked
        // at runtime.
        return (LocalState<NAME, VALUE>) code;
    }

}
