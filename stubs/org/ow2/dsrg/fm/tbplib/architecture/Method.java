/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.architecture;

import java.util.LinkedHashMap;
import java.util.List;

import org.ow2.dsrg.fm.tbplib.reference.LocalVariable;
import org.ow2.dsrg.fm.tbplib.reference.MethodSignature;
import org.ow2.dsrg.fm.tbplib.reference.Parameter;
import org.ow2.dsrg.fm.tbplib.reference.Reference;

/** A method of an interface with its signature, parameters and locals. */
public class Method implements Reference {
    protected Interface iface;
    protected String name;
    private MethodSignature<Reference> signature;
    private final LinkedHashMap<String, Parameter> parameters = new LinkedHashMap<String, Parameter>();
    private final LinkedHashMap<String, LocalVariable> locals = new LinkedHashMap<String, LocalVariable>();

    public Method(Interface iface, String name) {
        this.iface = iface;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Interface getInterface() {
        return iface;
    }

    /** component.interface.method; the same for a method and its translated copy. */
    public String getFullname() {
        return iface.getParent().getName() + "." + iface.getName() + "." + name;
    }

    public MethodSignature<Reference> getMethodSignature() {
        return signature;
    }

    public void setMethodSignature(MethodSignature<Reference> signature) {
        this.signature = signature;
    }

    public LinkedHashMap<String, Parameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<Parameter> params) {
        parameters.clear();
        for (Parameter p : params) {
            parameters.put(p.getName(), p);
        }
    }

    public LinkedHashMap<String, LocalVariable> getLocals() {
        return locals;
    }

    public void addLocalVariable(LocalVariable local) {
        locals.put(local.getName(), local);
    }

    @Override
    public String toString() {
        return getFullname();
    }
}
