package org.ow2.dsrg.fm.badger.ca.statespace;

import org.ow2.dsrg.fm.badger.ca.provision.ThreadObservationSystem;
import org.ow2.dsrg.fm.badger.ca.statespace.encoding.LocalStateEncoder;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSA;
import org.ow2.dsrg.fm.tbplib.provision.CounterLimit;

/**
 * Represents a repository which contains all the LTSAs of a program.
 * @param <CODEREF_TYPE> the type of a code reference
 * @param <REFERENCE> the type of a reference
 * @param <VARIABLE_NAME_TYPE> the name type for variables
 * @param <VARIABLE_VALUE_TYPE> the value type for variables
 */
public interface LTSARepository<
        CODEREF_TYPE, REFERENCE, VARIABLE_NAME_TYPE, VARIABLE_VALUE_TYPE> {
    /**
     * Gets the LTSA with the given program counter value.
     * @param programCounterValue the program counter value
     * @return the LTSA with the given program counter value
     */
    LTSA<CODEREF_TYPE, REFERENCE> get(int programCounterValue);

    /**
     * Gets the local state encoder for a LTSA.
     * @param programCounterValue the program counter value of that LTSA
     * @return the corresponding local state encoder for the LTSA
     */
    LocalStateEncoder<VARIABLE_NAME_TYPE, VARIABLE_VALUE_TYPE>
    getLocalStateEncoder(int programCounterValue);

    /**
     * Gets the counter limit of a program counter location.
     * @param programCounterValue the program counter value
     * @return the corresponding counter limit
     */
    CounterLimit getCounterLimit(int programCounterValue);

    /**
     * Gets the observation system of the thread for the program counter value.
     * @param programCounterValue the program counter value to lookup
     * @return the corresponding thread observation system
     */
    ThreadObservationSystem<VARIABLE_NAME_TYPE> getThreadObservationSystem(
            int programCounterValue);

    /**
     * Returns the program counter value of LTSAs that are invalid.
     * @return the special invalid state program counter value
     */
    int getInvalidStateProgramCounterValue();

    /**
     * Returns the maximal allowed program counter value
     * to be stored in a local state code.
     * @return the maximal allowed program counter value
     */
    int getMaximalStorableProgramCounterValue();

    /**
     * Returns the LTSA program counter value for a LTSA.
     * @param ltsa the LTSA to look for
     * @return the program counter value of the LTSA
     */
    int getProgramCounterValue(LTSA<?, REFERENCE> ltsa);
}
