/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.event;

/**
 * Codes of events. A call or return of method m is m*2^33 + kind*2^32 + value, where kind is 0
 * for a call (value: the packed arguments) and 1 for a return (value: the returned code, 255 for
 * void). Internal steps and other special events are negative.
 */
public class EventCode {
    public static final long TAU_ACTION = Long.MIN_VALUE;
    public static final long STOPPED_TRANSITION = Long.MIN_VALUE + 3;
    public static final byte VOID_VALUE = -1;

    public static long encodeMethodCall(int methodCode, int paramCode) {
        return ((long) methodCode << 33) | (paramCode & 0xFFFFFFFFL);
    }

    public static long encodeMethodReturn(int methodCode, byte value) {
        return ((long) methodCode << 33) | (1L << 32) | (value & 0xFF);
    }

    public static boolean isMethodEvent(long event) {
        return event >= 0;
    }

    public static int getMethodCode(long event) {
        return (int) (event >>> 33);
    }

    public static boolean isMethodCall(long event) {
        return (event & (1L << 32)) == 0;
    }

    /** The packed arguments of a call, or the returned code (-1 for void) of a return. */
    public static int getValue(long event) {
        return isMethodCall(event) ? (int) event : (byte) event;
    }
}
