/*
 * A translated local variable of a method or thread, identified by an index code. It writes that
 * code as a named int constant and emits reads and writes through threadState.
 */
package org.ow2.dsrg.fm.badger.reference;

import org.ow2.dsrg.fm.tbplib.architecture.Method;
import org.ow2.dsrg.fm.tbplib.reference.Constant;
import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;
import org.ow2.dsrg.fm.tbplib.reference.LocalVariable;
import org.ow2.dsrg.fm.tbplib.util.CodeWriter;

public class TranslationLocalVariable extends LocalVariable implements TranslationReference {

    /**
     * Index among the owner's locals, assigned by copyLocals in TranslationComponent.
     */
    private int code;

    public TranslationLocalVariable(Method method, EnumerationType type, String name, Constant initialValue, int code) {
        super(method, type, name, initialValue);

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


    public boolean writeReadValue(CodeWriter output) {
        output.print("threadState.loadLocalVariable(");
        output.print(code);
        output.print(")");

        return output.checkError();
    }

    /**
     * Emits, for example, threadState.assignLocalVariable(2,Types.Color.RED); when the value is a
     * constant, with the value writing its own read expression after the comma.
     */
    public boolean writeAssignValue(CodeWriter output, TranslationReference value) {

        output.print("threadState.assignLocalVariable(");
        output.print(code);
        output.print(",");
        value.writeReadValue(output);
        output.println(");");

        return output.checkError();
    }
}
