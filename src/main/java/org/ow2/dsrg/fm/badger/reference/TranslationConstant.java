/*
 * A translated enumeration constant that writes itself as a byte field and reads as a qualified
 * symbol.
 */
package org.ow2.dsrg.fm.badger.reference;

import org.ow2.dsrg.fm.tbplib.reference.Constant;
import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;
import org.ow2.dsrg.fm.tbplib.util.CodeWriter;

public class TranslationConstant extends Constant implements TranslationReference {

    private String symbol;

     /**
     * Creates an instance of Constant.
     *
     * @param type the constant type.
     * @param name the constant name.
     * @param code the constant assigned code.
     */
    public TranslationConstant(EnumerationType type, String name,
        byte code) {
        super(type, name, code);

        // Qualified path into the Types class written by TranslationArchitecture, for example
        // Types.Color.RED for constant RED of type Color.
        symbol = "Types." + type.getName() + "." + getName();
    }

    /**
     * Writes the field inside its type's class, such as public static final byte RED = 2; the code
     * comes from the enclosing TranslationEnumerationType.
     */
    public boolean writeDefinition(CodeWriter output) {

        output.print("public static final byte ");
        output.print(getName());
        output.print(" = ");
        output.print(getCode());
        output.println(";");

        return output.checkError();
    }

    public boolean writeReadValue(CodeWriter output) {
        output.print(symbol);
        return output.checkError();
    }

    public boolean writeAssignValue(CodeWriter output, TranslationReference value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
