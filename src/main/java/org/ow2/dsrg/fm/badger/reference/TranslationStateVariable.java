/*
 * A translated state variable of a component, located by a set id shared across its component and
 * by a code within that set. It writes the code as a VAR_ constant and emits reads and assignments
 * on state.
 */
package org.ow2.dsrg.fm.badger.reference;

import org.ow2.dsrg.fm.tbplib.architecture.Component;
import org.ow2.dsrg.fm.tbplib.reference.Constant;
import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;
import org.ow2.dsrg.fm.tbplib.reference.StateVariable;
import org.ow2.dsrg.fm.tbplib.util.CodeWriter;

public class TranslationStateVariable extends StateVariable implements TranslationReference{

    /**
     * Position within the component's state variables, alongside the set id the architecture gave
     * the component.
     */
    private int code;
    private int stateVariableSet;

    public TranslationStateVariable(EnumerationType type, String name, Constant initialValue,
        Component component, int stateVariableSet, int code) {

        super(type, name, initialValue, component);
        this.code = code;
        this.stateVariableSet = stateVariableSet;
    }

    public int getCode() {
        return code;
    }

    public boolean writeDefinition(CodeWriter output) {

        output.print("public static final int VAR_");
        output.print(getName());
        output.print(" = ");
        output.print(code);
        output.println(";");

        return output.checkError();
    }

    /**
     * Emits, for example, state.loadStateVariable(0, Components.Buffer.VAR_count): the set id as a
     * literal and the code through the constant written by writeDefinition.
     */
    public boolean writeReadValue(CodeWriter output) {
        output.print("state.loadStateVariable(");
        output.print(stateVariableSet);
        output.print(", Components.");
        output.print(component.getName());
        output.print(".VAR_");
        output.print(getName());
        output.print(")");

        return output.checkError();
    }


    /**
     * Uses the same addressing as the read, then the value's own read expression, then closes the
     * statement.
     */
    public boolean writeAssignValue(CodeWriter output, TranslationReference value) {
        output.print("state.assignStateVariable(");
        output.print(stateVariableSet);
        output.print(", Components.");
        output.print(component.getName());
        output.print(".VAR_");
        output.print(getName());
        output.print(", ");
        value.writeReadValue(output);
        output.println(");");

        return output.checkError();
    }

    
}
