/*
 * Copies one component into its translated form and writes it as a nested class. The constructor
 * rebuilds state variables, interfaces with their methods, and threads, resolving every type and
 * initial value by name among the architecture's translated types. It takes set ids and initial
 * PCs from the architecture's counters.
 */
package org.ow2.dsrg.fm.badger.reference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.ow2.dsrg.fm.tbplib.architecture.Architecture;
import org.ow2.dsrg.fm.tbplib.architecture.Autonomous;
import org.ow2.dsrg.fm.tbplib.architecture.Component;
import org.ow2.dsrg.fm.tbplib.architecture.Interface;
import org.ow2.dsrg.fm.tbplib.architecture.Method;
import org.ow2.dsrg.fm.tbplib.reference.Constant;
import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;
import org.ow2.dsrg.fm.tbplib.reference.LocalVariable;
import org.ow2.dsrg.fm.tbplib.reference.MethodSignature;
import org.ow2.dsrg.fm.tbplib.reference.Parameter;
import org.ow2.dsrg.fm.tbplib.reference.Reference;
import org.ow2.dsrg.fm.tbplib.reference.StateVariable;
import org.ow2.dsrg.fm.tbplib.util.CodeWriter;

public class TranslationComponent extends Component implements TranslationReference {

    /**
     * Creates a translated copy of a component.
     *
     * @param component the component to copy.
     * @param arch the architecture that assigns the identifiers.
     */
    public TranslationComponent(Component component, TranslationArchitecture arch) {
        super(component.getName());

        Collection<StateVariable> stateVars = component.getStateVariables().values();
        // A component without state variables takes no set id, so set ids count only components
        // that have some; all variables of one component share one set id.
        if ((stateVars!=null) && (stateVars.size()>0)) {
            int stateVarSet = arch.assignStateVariableSetId();

            for (StateVariable var : stateVars) {
                // Type and initial constant are looked up by name among the translated types. The
                // code is the map size before insertion, giving 0, 1, 2 to the first three
                // variables.
                EnumerationType newType = arch.getTypes().get(var.getType().getName());
                assert (newType != null);

                Constant newInit = newType.getEnums().get(var.getInitialValue().getName());
                assert (newInit != null);

                TranslationStateVariable newVar = new TranslationStateVariable(newType, var.getName(),
                    newInit, this, stateVarSet, stateVariables.size());
                stateVariables.put(var.getName(), newVar);
            }
        }

        // Provided interfaces are copied before threads. With a fresh architecture, a component
        // with two provided methods and one thread gives the methods initial PCs 0 and 1 and the
        // thread 2.
        for (Interface iface : component.getProvidedInterfaces().values()) {
            addProvidedInterface(copyInterface(iface, arch));
        }

        for (Interface iface : component.getRequiredInterfaces().values()) {
            addRequiredInterface(copyInterface(iface, arch));
        }


        for (Autonomous thread : component.getThreads().values()) {

            // Only advances the count reported by getNumThreads.
            arch.assignThreadId();

            TranslationAutonomous newThread = new TranslationAutonomous(thread.getName());
            newThread.setInitialPC(arch.assignInitialPC());

            copyLocals(thread, newThread, arch);

            addThread(newThread);
        }
    }
    
    /**
     * Builds an interface with the same name and direction, owned by this component, and copies
     * each method with its signature and locals.
     */
    private TranslationInterface copyInterface(Interface iface, TranslationArchitecture arch) {
        
        TranslationInterface newIface = new TranslationInterface(iface.getName(), this, iface.getDirection());

        for (Method method : iface.getMethods().values()) {

            TranslationMethod newMethod = new TranslationMethod(newIface, method.getName());

            // Only provided methods get an initial PC; methods of required interfaces keep the
            // default of -1.
            if (iface.getDirection() == Interface.Direction.PROVIDED) {
                newMethod.setInitialPC(arch.assignInitialPC());
            }

            MethodSignature<Reference> signature = method.getMethodSignature();

            if (signature != null) {

                Reference returnType = signature.getReturnType();
                // A missing return type stays null; any other type is replaced by the translated
                // type with the same name.
                EnumerationType newReturnType = (returnType == null) ?
                    null : arch.getTypes().get(returnType.getName());

                LinkedHashMap<Reference, Reference> params = signature.getParams();
                List<Parameter> newParamList = new ArrayList<Parameter>(params.size());
                LinkedHashMap<Parameter, EnumerationType> newParams =
                    new LinkedHashMap<Parameter, EnumerationType>();

                for (Reference param : params.keySet()) {
                    EnumerationType newType = arch.getTypes().get(params.get(param).getName());
                    // Parameter codes follow declaration order because the signature's params are
                    // a LinkedHashMap, so the second parameter gets code 1.
                    Parameter p = new TranslationParameter(method, newType, param.getName(), newParams.size());
                    newParams.put(p, newType);
                    newParamList.add(p);
                }

                MethodSignature<Reference> newSignature =
                    new MethodSignature(newParams, newReturnType);

                newMethod.setMethodSignature(newSignature);
                newMethod.setParameters(newParamList);
            }

            copyLocals(method, newMethod, arch);

            newIface.addMethod(newMethod);
        }

        return newIface;
    }


    /**
     * Copies each local with its translated type and initial constant. The code is the target's
     * local count before adding, so the locals of a method or thread are numbered from 0 in
     * iteration order.
     */
    private void copyLocals(Method methodFrom, Method methodTo, Architecture arch) {
        for (LocalVariable local : methodFrom.getLocals().values()) {
            EnumerationType newType = arch.getTypes().get(local.getType().getName());
            assert (newType != null);

            Constant newInit = newType.getEnums().get(local.getInitialValue().getName());
            assert (newInit != null);

            TranslationLocalVariable newLocal = new TranslationLocalVariable(methodTo,
                newType, local.getName(), newInit, methodTo.getLocals().size());

            methodTo.addLocalVariable(newLocal);
        }
    }
    

    /**
     * Emits a class named after the component; the VAR_ constants written first are what
     * TranslationStateVariable reads refer to as Components.<name>.VAR_<var>.
     */
    public boolean writeDefinition(CodeWriter output) {
        
        output.append("public static final class ").append(getName()).println(" {");

        output.increaseIndent();

        output.println("// Representation of the state variables");
        for (StateVariable var : getStateVariables().values()) {
            ((TranslationStateVariable)var).writeDefinition(output);
        }
        output.println();

        output.println("// Representation of the provided methods");
        for (Interface iface : getProvidedInterfaces().values()) {
            ((TranslationInterface)iface).writeDefinition(output);
        }
        output.println();

        output.println("// Representation of the autonomous threads");
        for (Autonomous thread : getThreads().values()) {
            ((TranslationAutonomous)thread).writeDefinition(output);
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
