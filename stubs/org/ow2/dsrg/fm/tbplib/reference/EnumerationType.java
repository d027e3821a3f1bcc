/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.reference;

import java.util.LinkedHashMap;
import java.util.Map;

/** An enumeration type: named constants with codes 0..n-1 in declaration order. */
public class EnumerationType implements Reference {

    public static final EnumerationType MUTEX_TYPE = new EnumerationType("mutex");
    public static final Constant LOCKED = MUTEX_TYPE.addConstant("LOCKED");
    public static final Constant UNLOCKED = MUTEX_TYPE.addConstant("UNLOCKED");

    private final String name;
    protected Map<String, Constant> enums = new LinkedHashMap<String, Constant>();

    public EnumerationType(String name) {
        this.name = name;
    }

    /** Adds a constant with the next free code. */
    public Constant addConstant(String constName) {
        Constant c = new Constant(this, constName, (byte) enums.size());
        enums.put(constName, c);
        return c;
    }

    public String getName() {
        return name;
    }

    public Map<String, Constant> getEnums() {
        return enums;
    }

    @Override
    public String toString() {
        return name;
    }
}
