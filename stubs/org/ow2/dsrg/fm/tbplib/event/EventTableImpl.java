/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ow2.dsrg.fm.tbplib.reference.Constant;
import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;

/** Event table filled with the methods of an architecture. */
public class EventTableImpl implements EventTable {

    /** Encodes the events of one method; generated code subclasses it per parameter count. */
    public static class MethodEncoderImpl {
        protected int methodCode;
        protected int[] parameterDomains;
        private final String methodName;

        public MethodEncoderImpl(String methodName, int retValDomain, int... parameterDomains) {
            this.methodName = methodName;
            this.parameterDomains = parameterDomains;
        }

        public void setMethodCode(int methodCode) {
            this.methodCode = methodCode;
        }

        public String getMethodName() {
            return methodName;
        }

        public long encodeMethodReturn(int value) {
            return EventCode.encodeMethodReturn(methodCode, (byte) value);
        }
    }

    private static class MethodInfo {
        String name;
        List<EnumerationType> paramTypes;
        EnumerationType returnType;
    }

    private final Map<String, Integer> codes = new LinkedHashMap<String, Integer>();
    private final List<MethodInfo> methods = new ArrayList<MethodInfo>();

    /** Registers a method with the types of its parameters and its return type (null for void). */
    public int registerMethod(String fullName, List<EnumerationType> paramTypes, EnumerationType returnType) {
        int code = encodeMethod(fullName);
        MethodInfo info = methods.get(code);
        info.paramTypes = paramTypes;
        info.returnType = returnType;
        return code;
    }

    public int encodeMethod(String methodFullName) {
        Integer code = codes.get(methodFullName);
        if (code == null) {
            code = methods.size();
            MethodInfo info = new MethodInfo();
            info.name = methodFullName;
            info.paramTypes = new ArrayList<EnumerationType>();
            methods.add(info);
            codes.put(methodFullName, code);
        }
        return code;
    }

    public long encodeMethodCall(int methodCode, byte[] params) {
        List<EnumerationType> types = methods.get(methodCode).paramTypes;
        int paramCode = 0;
        for (int i = params.length - 1; i >= 0; i--) {
            paramCode = paramCode * types.get(i).getEnums().size() + params[i];
        }
        return EventCode.encodeMethodCall(methodCode, paramCode);
    }

    public long encodeMethodReturn(int methodCode, byte returnValue) {
        return EventCode.encodeMethodReturn(methodCode, returnValue);
    }

    /** All events of the method: each call with every argument tuple, each return with every value. */
    public List<Long> getMethodEvents(int methodCode) {
        MethodInfo info = methods.get(methodCode);
        List<Long> events = new ArrayList<Long>();
        int calls = 1;
        for (EnumerationType t : info.paramTypes) {
            calls *= t.getEnums().size();
        }
        for (int p = 0; p < calls; p++) {
            events.add(EventCode.encodeMethodCall(methodCode, p));
        }
        if (info.returnType == null) {
            events.add(EventCode.encodeMethodReturn(methodCode, EventCode.VOID_VALUE));
        } else {
            for (int v = 0; v < info.returnType.getEnums().size(); v++) {
                events.add(EventCode.encodeMethodReturn(methodCode, (byte) v));
            }
        }
        return events;
    }

    public String decodeEventName(long event) {
        if (event == EventCode.TAU_ACTION) {
            return "tau";
        }
        if (!EventCode.isMethodEvent(event) || EventCode.getMethodCode(event) >= methods.size()) {
            return "event " + event;
        }
        MethodInfo info = methods.get(EventCode.getMethodCode(event));
        int value = EventCode.getValue(event);
        if (!EventCode.isMethodCall(event)) {
            return info.returnType == null ? "ret " + info.name : "ret " + info.name + ": " + constantName(info.returnType, value);
        }
        StringBuilder b = new StringBuilder("call ").append(info.name).append('(');
        for (int i = 0; i < info.paramTypes.size(); i++) {
            int domain = info.paramTypes.get(i).getEnums().size();
            b.append(i > 0 ? "," : "").append(constantName(info.paramTypes.get(i), value % domain));
            value /= domain;
        }
        return b.append(')').toString();
    }

    private static String constantName(EnumerationType type, int code) {
        Collection<Constant> constants = type.getEnums().values();
        int i = 0;
        for (Constant c : constants) {
            if (i++ == code) {
                return c.getName();
            }
        }
        return Integer.toString(code);
    }
}
