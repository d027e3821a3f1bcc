/*
 * A translated interface method. It writes a METHOD_<interface>_<method> class holding parameter
 * and local index constants, reads as the interface instance name joined to the method name, and
 * carries an initial PC.
 */
package org.ow2.dsrg.fm.badger.reference;

import org.ow2.dsrg.fm.tbplib.architecture.Interface;
import org.ow2.dsrg.fm.tbplib.architecture.Method;
import org.ow2.dsrg.fm.tbplib.reference.LocalVariable;
import org.ow2.dsrg.fm.tbplib.reference.Parameter;
import org.ow2.dsrg.fm.tbplib.util.CodeWriter;

public class TranslationMethod extends Method implements TranslationReference {

    /**
     * Stays -1 for methods of required interfaces; only provided methods get a PC from the
     * architecture counter in TranslationComponent.
     */
    private int initialPC = -1;
    
    public TranslationMethod(Interface iface, String name) {
        super(iface, name);
    }

    public boolean writeDefinition(CodeWriter output) {

        output.print("public static final class METHOD_");
        output.print(iface.getName());
        output.append('_').append(getName()).println(" {");

        output.increaseIndent();

        // Parameter constants come first and locals follow after a blank line; the casts require
        // the objects created by TranslationComponent.
        for (Parameter par : getParameters().values()) {
            ((TranslationParameter)par).writeDefinition(output);
        }
        output.println();

        for (LocalVariable var : getLocals().values()) {
            ((TranslationLocalVariable)var).writeDefinition(output);
        }


        output.decreaseIndent();
        output.println('}');

        return output.checkError();
    }

    public boolean writeReadValue(CodeWriter output) {
        // Writes the interface instance name, an underscore and the method name.
        output.print(iface.getInstanceName());
        output.print('_');
        output.print(name);

        return output.checkError();
    }

    public boolean writeAssignValue(CodeWriter output, TranslationReference value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * @param initialPC the initialPC to set
     */
    void setInitialPC(int initialPC) {
        this.initialPC = initialPC;
    }

    /**
     * @return the initialPC
     */
    public int getInitialPC() {
        return initialPC;
    }


}
