/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.architecture;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;

/** Components in insertion order and the enumeration types of all of them (the mutex type too). */
public class Architecture {
    private final String name;
    protected Map<String, EnumerationType> types = new LinkedHashMap<String, EnumerationType>();
    protected List<Component> components = new ArrayList<Component>();

    public Architecture(String name) {
        this.name = name;
        types.put(EnumerationType.MUTEX_TYPE.getName(), EnumerationType.MUTEX_TYPE);
    }

    public String getName() {
        return name;
    }

    public Map<String, EnumerationType> getTypes() {
        return types;
    }

    public List<Component> getComponents() {
        return components;
    }

    /** Adds the component and merges its types into the architecture's. */
    public void addComponent(Component c) {
        components.add(c);
        types.putAll(c.getTypes());
    }

    public Component getComponent(String name) {
        for (Component c : components) {
            if (c.getName().equals(name)) {
                return c;
            }
        }
        return null;
    }
}
