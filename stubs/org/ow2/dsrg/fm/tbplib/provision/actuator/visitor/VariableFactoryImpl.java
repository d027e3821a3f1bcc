/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.provision.actuator.visitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.ow2.dsrg.fm.tbplib.node.TBPVariableDefinition;
import org.ow2.dsrg.fm.tbplib.reference.Constant;
import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;
import org.ow2.dsrg.fm.tbplib.reference.LocalVariable;
import org.ow2.dsrg.fm.tbplib.reference.Reference;
import org.ow2.dsrg.fm.tbplib.reference.StateVariable;

/**
 * Variable factory over a specification's global variables: created state variables are added to
 * the given list. Each variable gets a fresh type whose constants are named 0..n-1.
 */
public class VariableFactoryImpl implements VariableFactory<Reference> {
    private final List<TBPVariableDefinition<Reference>> stateVariables;

    /** Keeps (and extends) the given list itself. */
    public VariableFactoryImpl(List<TBPVariableDefinition<Reference>> stateVariables) {
        this.stateVariables = stateVariables;
    }

    public Collection<TBPVariableDefinition<Reference>> getStateVariables() {
        return stateVariables;
    }

    /** The name gets a numeric suffix if a global variable already has it; domainSize 0 gives a null initial value. */
    public VariableDescriptor<Reference> createStateVariable(String name, int domainSize) {
        List<Reference> globals = new ArrayList<Reference>();
        for (TBPVariableDefinition<Reference> def : stateVariables) {
            globals.add(def.getName());
        }
        String varName = uniqueName(name, globals);
        EnumerationType type = createType(varName, domainSize);
        Constant initial = constant(type, 0);
        final StateVariable variable = new StateVariable(type, varName, initial, null);
        stateVariables.add(new TBPVariableDefinition<Reference>(type, variable, initial));
        return () -> variable;
    }

    /** The name gets a numeric suffix if it is among occupiedNames (the caller records the new name); an out-of-range code gives a null initial value. */
    public TBPVariableDefinition<Reference> createLocalVariable(String name, int domainSize, int initialValueCode,
            List<Reference> occupiedNames) {
        String varName = uniqueName(name, occupiedNames);
        EnumerationType type = createType(varName, domainSize);
        Constant initial = constant(type, initialValueCode);
        LocalVariable variable = new LocalVariable(null, type, varName, initial);
        return new TBPVariableDefinition<Reference>(type, variable, initial);
    }

    /** A fresh enumeration type with the constants 0..domainSize-1. */
    private static EnumerationType createType(String varName, int domainSize) {
        EnumerationType type = new EnumerationType(varName + "_type");
        for (int i = 0; i < domainSize; i++) {
            type.addConstant(Integer.toString(i));
        }
        return type;
    }

    /** The constant with the code, or null if the type has none. */
    private static Constant constant(EnumerationType type, int code) {
        for (Constant c : type.getEnums().values()) {
            if (c.getCode() == code) {
                return c;
            }
        }
        return null;
    }

    private static String uniqueName(String name, List<Reference> occupied) {
        Set<String> names = new HashSet<String>();
        for (Reference r : occupied) {
            if (r != null) {
                names.add(r.getName());
            }
        }
        String result = name;
        for (int i = 1; names.contains(result); i++) {
            result = name + "_" + i;
        }
        return result;
    }
}
