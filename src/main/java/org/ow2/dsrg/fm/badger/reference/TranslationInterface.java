package org.ow2.dsrg.fm.badger.reference;

import org.ow2.dsrg.fm.tbplib.architecture.Component;
import org.ow2.dsrg.fm.tbplib.architecture.Interface;
import org.ow2.dsrg.fm.tbplib.architecture.Method;
import org.ow2.dsrg.fm.tbplib.util.CodeWriter;

/**
 * Translated interface. It emits no class of its own, so its method classes land directly in the
 * component's class.
 */
public class TranslationInterface extends Interface implements TranslationReference {

    /**
     * Creates an interface object.
     *
     * @param name a <code>String</code> representing the interface name.
     * @param parent the component that declares this interface.
     * @param direction the direction informs whether this interface is
     *        provided or is required.
     */
    public TranslationInterface(String name, Component parent, Direction direction) {
        super(name, parent, direction);
    }

    public boolean writeDefinition(CodeWriter output) {
        
        output.println();
        // The header uses the upper-cased name; the method class names use the name unchanged.
        output.append("// Representation of the interface ").println(getName().toUpperCase());
        
        for (Method method : getMethods().values()) {
            ((TranslationMethod)method).writeDefinition(output);
        }
        
        return output.checkError();
    }

    public boolean writeReadValue(CodeWriter output) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean writeAssignValue(CodeWriter output, TranslationReference value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
