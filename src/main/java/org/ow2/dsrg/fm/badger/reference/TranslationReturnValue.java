/*
 * Stands for a method's return value of a given enumeration type; it is only read, as the
 * identifier returnValue in generated code.
 */
package org.ow2.dsrg.fm.badger.reference;

import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;
import org.ow2.dsrg.fm.tbplib.reference.Variable;
import org.ow2.dsrg.fm.tbplib.util.CodeWriter;

public class TranslationReturnValue extends Variable implements TranslationReference {

    public TranslationReturnValue(EnumerationType type) {
        // No name or initial value is given, since the read never uses them.
        super(type, null, null);
    }


    public boolean writeDefinition(CodeWriter output) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean writeReadValue(CodeWriter output) {
        output.print("returnValue");
        return output.checkError();
    }

    public boolean writeAssignValue(CodeWriter output, TranslationReference value) {
         throw new UnsupportedOperationException("Not supported yet.");
    }

}
