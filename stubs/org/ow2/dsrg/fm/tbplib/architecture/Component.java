/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.architecture;

import java.util.LinkedHashMap;
import java.util.Map;

import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;
import org.ow2.dsrg.fm.tbplib.reference.StateVariable;

/** A component instance: its types, state variables, interfaces and threads. */
public class Component {
    private final String name;
    private final Map<String, EnumerationType> types;
    protected Map<String, StateVariable> stateVariables = new LinkedHashMap<String, StateVariable>();
    private final Map<String, Interface> provided = new LinkedHashMap<String, Interface>();
    private final Map<String, Interface> required = new LinkedHashMap<String, Interface>();
    private final Map<String, Autonomous> threads = new LinkedHashMap<String, Autonomous>();

    public Component(String name) {
        this(name, new LinkedHashMap<String, EnumerationType>());
    }

    public Component(String name, Map<String, EnumerationType> types) {
        this.name = name;
        this.types = types;
    }

    public String getName() {
        return name;
    }

    public Map<String, EnumerationType> getTypes() {
        return types;
    }

    public Map<String, StateVariable> getStateVariables() {
        return stateVariables;
    }

    public Map<String, Interface> getProvidedInterfaces() {
        return provided;
    }

    public Map<String, Interface> getRequiredInterfaces() {
        return required;
    }

    public void addProvidedInterface(Interface iface) {
        provided.put(iface.getName(), iface);
    }

    public void addRequiredInterface(Interface iface) {
        required.put(iface.getName(), iface);
    }

    public Interface getProvidedInterface(String name) {
        return provided.get(name);
    }

    public Interface getRequiredInterface(String name) {
        return required.get(name);
    }

    public Map<String, Autonomous> getThreads() {
        return threads;
    }

    public void addThread(Autonomous thread) {
        threads.put(thread.getName(), thread);
    }

    @Override
    public String toString() {
        return name;
    }
}
