/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.architecture;

/** A thread of a component: a method without interface, with its own locals. */
public class Autonomous extends Method {

    public Autonomous(String name) {
        super(null, name);
    }

    @Override
    public String getFullname() {
        return name;
    }
}
