/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;

/** One component's (or the composed) specification: variables, provisions, reactions, threads. */
public class TBPSpecification<R> extends TBPNode<R> {

    /** A method declared in a provided or required interface of the component. */
    public static class InterfaceMethod {
        public final String iface;
        public final String name;
        /** Type name, null for void. */
        public final String returnType;
        /** Parameter name to type name, in order. */
        public final LinkedHashMap<String, String> params;

        public InterfaceMethod(String iface, String name, String returnType, LinkedHashMap<String, String> params) {
            this.iface = iface;
            this.name = name;
            this.returnType = returnType;
            this.params = params;
        }
    }

    private final List<InterfaceMethod> providedMethods = new ArrayList<InterfaceMethod>();
    private final List<InterfaceMethod> requiredMethods = new ArrayList<InterfaceMethod>();
    private String componentInstance;
    private final List<TBPVariableDefinition<R>> variables = new ArrayList<TBPVariableDefinition<R>>();
    private final List<TBPProvisionContainerNode<R>> provisions = new ArrayList<TBPProvisionContainerNode<R>>();
    private final List<TBPMethodDeclaration<R>> reactions = new ArrayList<TBPMethodDeclaration<R>>();
    private final List<TBPThreadContainerNode<R>> threads = new ArrayList<TBPThreadContainerNode<R>>();

    public TBPSpecification(String componentInstance) {
        this.componentInstance = componentInstance;
    }

    @Override
    public <T> T visit(TBPVisitor<T, R> visitor) {
        return visitor.visitSpecification(this);
    }

    /** The name of the component this specification belongs to. */
    public String getComponentInstance() {
        return componentInstance;
    }

    public void setComponentInstance(String componentInstance) {
        this.componentInstance = componentInstance;
    }

    public List<InterfaceMethod> getProvidedMethods() {
        return providedMethods;
    }

    public List<InterfaceMethod> getRequiredMethods() {
        return requiredMethods;
    }

    public List<TBPVariableDefinition<R>> getVariables() {
        return variables;
    }

    public List<TBPProvisionContainerNode<R>> getProvisions() {
        return provisions;
    }

    public List<TBPMethodDeclaration<R>> getReactions() {
        return reactions;
    }

    public List<TBPThreadContainerNode<R>> getThreads() {
        return threads;
    }
}
