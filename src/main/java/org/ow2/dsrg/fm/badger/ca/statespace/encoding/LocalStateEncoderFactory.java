package org.ow2.dsrg.fm.badger.ca.statespace.encoding;

import java.util.Collection;

/**
 * Represents a component which can construct a local state
 * encoder for a given set of variables.
 */
public interface LocalStateEncoderFactory<NAME, VALUE> {
    /**
     * Builds an encoder for states over the given local variables.
     */
    LocalStateEncoder<NAME, VALUE> create(Collection<NAME> localVariables);
}
