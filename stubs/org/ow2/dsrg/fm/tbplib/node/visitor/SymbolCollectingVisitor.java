/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node.visitor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ow2.dsrg.fm.tbplib.architecture.Architecture;
import org.ow2.dsrg.fm.tbplib.architecture.Autonomous;
import org.ow2.dsrg.fm.tbplib.architecture.Component;
import org.ow2.dsrg.fm.tbplib.architecture.Interface;
import org.ow2.dsrg.fm.tbplib.architecture.Method;
import org.ow2.dsrg.fm.tbplib.node.*;
import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;
import org.ow2.dsrg.fm.tbplib.reference.LocalVariable;
import org.ow2.dsrg.fm.tbplib.reference.MethodSignature;
import org.ow2.dsrg.fm.tbplib.reference.Parameter;
import org.ow2.dsrg.fm.tbplib.reference.Reference;
import org.ow2.dsrg.fm.tbplib.reference.StateVariable;

/**
 * Registers the symbols of a parsed specification into its component: state variables,
 * interfaces with method signatures and parameters, threads, and the locals of threads and
 * reactions. Only the specification node is visited.
 */
public class SymbolCollectingVisitor extends TBPVisitorAdapter<Object, String> {
    private final Architecture arch;
    private Component component;

    public SymbolCollectingVisitor(Architecture arch) {
        this.arch = arch;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    private EnumerationType type(String name) {
        EnumerationType t = component.getTypes().get(name);
        return t != null ? t : arch.getTypes().get(name);
    }

    public Object visitSpecification(TBPSpecification<String> node) {
        for (TBPVariableDefinition<String> v : node.getVariables()) {
            EnumerationType t = type(v.getType());
            component.getStateVariables().put(v.getName(),
                    new StateVariable(t, v.getName(), t.getEnums().get(v.getInitialValue()), component));
        }
        addMethods(node.getProvidedMethods(), Interface.Direction.PROVIDED);
        addMethods(node.getRequiredMethods(), Interface.Direction.REQUIRED);
        for (TBPMethodDeclaration<String> r : node.getReactions()) {
            String[] name = r.getMethod().split("\\.");
            addLocals(component.getProvidedInterface(name[0]).getMethods().get(name[1]), r.getLocals());
        }
        for (TBPThreadContainerNode<String> t : node.getThreads()) {
            Autonomous thread = new Autonomous(t.getName());
            addLocals(thread, t.getLocals());
            component.addThread(thread);
        }
        return null;
    }

    private void addMethods(List<TBPSpecification.InterfaceMethod> methods, Interface.Direction direction) {
        for (TBPSpecification.InterfaceMethod im : methods) {
            Map<String, Interface> ifaces = direction == Interface.Direction.PROVIDED
                    ? component.getProvidedInterfaces() : component.getRequiredInterfaces();
            Interface iface = ifaces.get(im.iface);
            if (iface == null) {
                iface = new Interface(im.iface, component, direction);
                ifaces.put(im.iface, iface);
            }
            Method m = new Method(iface, im.name);
            LinkedHashMap<Reference, Reference> params = new LinkedHashMap<Reference, Reference>();
            List<Parameter> paramList = new ArrayList<Parameter>();
            for (Map.Entry<String, String> p : im.params.entrySet()) {
                Parameter param = new Parameter(m, type(p.getValue()), p.getKey());
                params.put(param, param.getType());
                paramList.add(param);
            }
            m.setMethodSignature(new MethodSignature<Reference>(params, im.returnType == null ? null : type(im.returnType)));
            m.setParameters(paramList);
            iface.addMethod(m);
        }
    }

    private void addLocals(Method method, List<TBPVariableDefinition<String>> locals) {
        for (TBPVariableDefinition<String> l : locals) {
            EnumerationType t = type(l.getType());
            method.addLocalVariable(new LocalVariable(method, t, l.getName(), t.getEnums().get(l.getInitialValue())));
        }
    }
}
