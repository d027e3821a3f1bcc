/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.reference;

/** A constant of an enumeration type. */
public class Constant implements Reference {
    private final EnumerationType type;
    private final String name;
    private final byte code;

    public Constant(EnumerationType type, String name, byte code) {
        this.type = type;
        this.name = name;
        this.code = code;
    }

    public EnumerationType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public byte getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
