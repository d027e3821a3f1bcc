package org.ow2.dsrg.fm.badger.reference;

import org.ow2.dsrg.fm.tbplib.reference.Reference;
import org.ow2.dsrg.fm.tbplib.util.CodeWriter;

/**
 * A translated element that can emit its definition, an expression reading its value and a
 * statement assigning to it. Operations an element does not support throw
 * UnsupportedOperationException.
 */
public interface TranslationReference extends Reference {

    /**
     * Writes a definition of the target reference.
     *
     * @param output stream to where the definition is written.
     * @return <code>true</code> if the output reported an error,
     *      otherwise <code>false</code>.
     */
    boolean writeDefinition(CodeWriter output);


    /**
     * Write the reading operation to the reference value.
     *
     * @param output stream to where the value should be written.
     * @return <code>true</code> if the output reported an error,
     *      otherwise <code>false</code>.
     */
    boolean writeReadValue(CodeWriter output);
    
    /**
     * Writes an assignment operation to the variable value.
     *
     * @param output stream to where the operation should be written.
     * @param value the value that will be assigned to the variable.
     * @return <code>true</code> if the output reported an error,
     *      otherwise <code>false</code>.
     */
    boolean writeAssignValue(CodeWriter output, TranslationReference value);
}
