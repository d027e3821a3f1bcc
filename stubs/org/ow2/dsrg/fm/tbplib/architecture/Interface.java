/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.architecture;

import java.util.LinkedHashMap;
import java.util.Map;

import org.ow2.dsrg.fm.tbplib.reference.Reference;

/** A provided or required interface of a component; a required one may be bound to a provided one. */
public class Interface implements Reference {

    public enum Direction { PROVIDED, REQUIRED }

    private final String name;
    private final Component parent;
    private final Direction direction;
    private final Map<String, Method> methods = new LinkedHashMap<String, Method>();
    private Interface boundInterface;

    public Interface(String name, Component parent, Direction direction) {
        this.name = name;
        this.parent = parent;
        this.direction = direction;
    }

    public String getName() {
        return name;
    }

    public Component getParent() {
        return parent;
    }

    public Direction getDirection() {
        return direction;
    }

    public Map<String, Method> getMethods() {
        return methods;
    }

    public void addMethod(Method m) {
        methods.put(m.getName(), m);
    }

    public boolean isBound() {
        return boundInterface != null;
    }

    public Interface getBoundInterface() {
        return boundInterface;
    }

    /** Binds this (required) interface to a provided one. */
    public void bindTo(Interface provided) {
        boundInterface = provided;
    }

    /** A Java identifier unique in the architecture. */
    public String getInstanceName() {
        return parent.getName() + "_" + name;
    }

    @Override
    public String toString() {
        return parent.getName() + "." + name;
    }
}
