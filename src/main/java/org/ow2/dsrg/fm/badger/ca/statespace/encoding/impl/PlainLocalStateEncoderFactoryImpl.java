package org.ow2.dsrg.fm.badger.ca.statespace.encoding.impl;

import java.util.Collection;

import org.ow2.dsrg.fm.badger.ca.statespace.encoding.LocalStateEncoder;
import org.ow2.dsrg.fm.badger.ca.statespace.encoding.LocalStateEncoderFactory;

/**
 * Represents a realization of the {@link LocalStateEncoderFactory}
 * which creates a plain local state encoder which does nothing.
 */
public class PlainLocalStateEncoderFactoryImpl<NAME, VALUE>
        implements LocalStateEncoderFactory<NAME, VALUE> {

    /**
     * The encoder has no fields, so one instance can be shared by every caller.
     */
    private PlainLocalStateEncoderImpl<NAME, VALUE> encoder;
    public PlainLocalStateEncoderFactoryImpl() {
        this.encoder = new PlainLocalStateEncoderImpl<NAME, VALUE>();
    }

    /**
     * Ignores the variables and always returns that shared encoder.
     */
    public LocalStateEncoder<NAME, VALUE> create(Collection<NAME> localVariables) {
        return this.encoder;
    }

}
