/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.event;

/** Method codes, and the events of calls and returns of the methods. */
public interface EventTable {

    int encodeMethod(String methodFullName);

    long encodeMethodCall(int methodCode, byte[] params);

    long encodeMethodReturn(int methodCode, byte returnValue);

    String decodeEventName(long event);
}
