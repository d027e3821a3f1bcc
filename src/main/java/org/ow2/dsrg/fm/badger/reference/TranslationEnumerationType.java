/*
 * Copies an enumeration type, replacing each constant with a TranslationConstant, and writes the
 * type as a class of byte constants.
 */
package org.ow2.dsrg.fm.badger.reference;

import org.ow2.dsrg.fm.tbplib.reference.Constant;
import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;
import org.ow2.dsrg.fm.tbplib.util.CodeWriter;

public class TranslationEnumerationType  extends EnumerationType implements TranslationReference {
    
    public TranslationEnumerationType(EnumerationType type) {

        super(type.getName());

        for (Constant c : type.getEnums().values()) {
            // Codes are the map size at insertion, so constants are renumbered 0, 1, 2 in source
            // order; past 127 constants the byte cast wraps to negative values.
            TranslationConstant newC = new TranslationConstant(this, c.getName(), (byte)enums.size());
            enums.put(c.getName(), newC);
        }
    }

    /**
     * Must be written inside the Types class so that the symbols of TranslationConstant resolve.
     */
    public boolean writeDefinition(CodeWriter output) {

        output.append("public static final class ").append(getName()).println(" {");

        output.increaseIndent();

        for (Constant c : enums.values()) {
            ((TranslationConstant)c).writeDefinition(output);
        }

        output.decreaseIndent();

        output.println('}');
        return output.checkError();
    }
    
    public boolean writeReadValue(CodeWriter output) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean writeAssignValue(CodeWriter output, TranslationReference value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
