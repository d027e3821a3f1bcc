/*
 * Represents one autonomous thread of a translated component: it writes a THREAD_<name> class
 * holding one int constant per local variable and keeps the initial PC its component assigned to
 * it.
 */
package org.ow2.dsrg.fm.badger.reference;

import org.ow2.dsrg.fm.tbplib.architecture.Autonomous;
import org.ow2.dsrg.fm.tbplib.reference.LocalVariable;
import org.ow2.dsrg.fm.tbplib.util.CodeWriter;

public class TranslationAutonomous extends Autonomous implements TranslationReference {

    /**
     * Set by TranslationComponent from the architecture's shared initial PC counter, so it differs
     * from the initial PC of every provided method in the same architecture.
     */
    private int initialPC;
    
    /**
     * Creates an Autonomous.
     *
     * @param name a unique identification Autonomous's name.
     */
    public TranslationAutonomous(String name) {
        super(name);
    }
    
    public boolean writeDefinition(CodeWriter output) {
        
        output.print("public static final class ");
        output.print("THREAD_");
        output.append(getName());
        output.println(" {");

        output.increaseIndent();
        
        // Each local must be a TranslationLocalVariable, as created by copyLocals in
        // TranslationComponent; any other local type fails the cast.
        for (LocalVariable var : getLocals().values()) {
            ((TranslationLocalVariable)var).writeDefinition(output);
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
