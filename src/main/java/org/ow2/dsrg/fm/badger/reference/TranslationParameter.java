/*
 * A translated method parameter identified by its position. It writes that position as an int
 * constant and reads the value from the thread's parameter storage.
 */
package org.ow2.dsrg.fm.badger.reference;

import org.ow2.dsrg.fm.tbplib.architecture.Method;
import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;
import org.ow2.dsrg.fm.tbplib.reference.Parameter;
import org.ow2.dsrg.fm.tbplib.util.CodeWriter;

public class TranslationParameter extends Parameter implements TranslationReference {

    /**
     * Position in the signature, 0 for the first parameter, as set in
     * TranslationComponent.copyInterface.
     */
    private int code;
    
    public TranslationParameter(Method method, EnumerationType type,
            String name, int code) {

        super(method, type, name);
        this.code = code;
    }

    public boolean writeDefinition(CodeWriter output) {

        output.print("public static final int ");
        output.print(getName());
        output.print(" = ");
        output.print(code);
        output.println(";");

        return output.checkError();
    }

    /**
     * Emits, for example, threadState.getParameters().load(1) for the second parameter.
     */
    public boolean writeReadValue(CodeWriter output) {
        output.print("threadState.getParameters().load(");
        output.print(code);
        output.print(")");

        return output.checkError();
    }

    public boolean writeAssignValue(CodeWriter output, TranslationReference value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
