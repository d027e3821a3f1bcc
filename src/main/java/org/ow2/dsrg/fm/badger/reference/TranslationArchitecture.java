/*
 * Builds a translation copy of a parsed architecture and emits it as nested Java source. The
 * copying constructor rebuilds the enumeration types first. It then wraps each component in a
 * TranslationComponent, which draws thread, state-variable-set and initial PC numbers from this
 * object's counters, and finally rebinds required interfaces to the copied provided ones.
 * writeDefinition writes a Types class and a Components class and leaves each member's body to the
 * copied objects.
 */
package org.ow2.dsrg.fm.badger.reference;

import java.util.Map;

import org.ow2.dsrg.fm.tbplib.architecture.Architecture;
import org.ow2.dsrg.fm.tbplib.architecture.Component;
import org.ow2.dsrg.fm.tbplib.architecture.Interface;
import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;
import org.ow2.dsrg.fm.tbplib.util.CodeWriter;

public class TranslationArchitecture extends Architecture implements TranslationReference {

    /**
     * Counters handed out by the assign methods. Each call returns the value before incrementing,
     * so ids start at 0 and the getters report how many were handed out; after three calls to
     * assignInitialPC the ids were 0, 1, 2 and getNumAssignedInitialPC returns 3.
     */
    private int numThreads = 0;
    private int numStateVariableSets = 0;
    private int numAssignedInitialPC = 0;

    /**
     * Creates a new architecture.
     *
     * @param name a unique identification for this architecture.
     */
    public TranslationArchitecture(String name) {
        super(name);
    }

    public TranslationArchitecture(Architecture arch) {
        super(arch.getName());

        // copy the types
        for (EnumerationType type : arch.getTypes().values()) {
            // Types are registered before any component is copied, because TranslationComponent
            // resolves state variable, parameter and local types by name through getTypes of this
            // architecture.
            TranslationEnumerationType newType = new TranslationEnumerationType(type);
            types.put(newType.getName(), newType);
        }

        // copy the interfaces & components
        for (Component comp : arch.getComponents()) {
            addComponent(new TranslationComponent(comp, this));
        }

        // bind the interfaces
        for (Component comp : arch.getComponents()) {
            // Binding runs as a second pass because a required interface may be bound to a
            // component that is copied later; both sides are found again in the copy by component
            // and interface name.
            Component tComp = getComponent(comp.getName());

            Map<String, Interface> requiredIfaces = comp.getRequiredInterfaces();
            for (Interface requiredIface : requiredIfaces.values()) {
                if (requiredIface.isBound()) {
                    Interface requiredTranslationIface = tComp.getRequiredInterface(requiredIface.getName());
                    Interface providedInterface = requiredIface.getBoundInterface();
                    Component provTComp = getComponent(providedInterface.getParent().getName());
                    Interface providedTInterface = provTComp.getProvidedInterface(providedInterface.getName());
                    requiredTranslationIface.bindTo(providedTInterface);
                }
            }
        }
    }

    public int assignInitialPC() {
        return numAssignedInitialPC++;
    }

    public int assignThreadId() {
        return numThreads++;
    }

    public int assignStateVariableSetId() {
        return numStateVariableSets++;
    }

    public int getNumAssignedInitialPC() {
        return numAssignedInitialPC;
    }

    public int getNumThreads() {
        return numThreads;
    }

    public int getNumStateVariableSets() {
        return numStateVariableSets;
    }

    /**
     * Emits the Types and Components classes whose names TranslationConstant and
     * TranslationStateVariable write into their read code, so these names must stay in step;
     * returns the writer's error flag.
     */
    public boolean writeDefinition(CodeWriter output) {

        output.println("// Representation of the enumeration types");
        output.println("public static final class Types {");
        
        output.increaseIndent();
        
        for (EnumerationType type : types.values()) {
            ((TranslationEnumerationType)type).writeDefinition(output);
        }
        output.decreaseIndent();

        output.println('}');
        output.println();
        
        output.println("// Representation of the components");
        output.println("public static final class Components {");
        
        output.increaseIndent();
        
        for (Component comp : components) {
            ((TranslationComponent)comp).writeDefinition(output);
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
