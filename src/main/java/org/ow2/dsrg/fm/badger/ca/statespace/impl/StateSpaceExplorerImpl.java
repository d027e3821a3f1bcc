/*
 * Binds the generic explorer to references, variables and byte values. It supplies the hooks the
 * superclass calls to classify references, read constants, name variables, turn labels into event
 * codes through the event table, and convert between a state number and per-variable byte codes.
 * Byte values are compared by value, and null is equal only to null.
 */
package org.ow2.dsrg.fm.badger.ca.statespace.impl;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.ow2.dsrg.fm.badger.ca.statespace.GlobalState;
import org.ow2.dsrg.fm.badger.ca.statespace.LTSARepository;
import org.ow2.dsrg.fm.badger.ca.statespace.LocalState;
import org.ow2.dsrg.fm.badger.ca.util.EqualityComparator;
import org.ow2.dsrg.fm.badger.ca.util.Pair;
import org.ow2.dsrg.fm.tbplib.event.EventCode;
import org.ow2.dsrg.fm.tbplib.event.EventTable;
import org.ow2.dsrg.fm.tbplib.ltsa.Label;
import org.ow2.dsrg.fm.tbplib.reference.Constant;
import org.ow2.dsrg.fm.tbplib.reference.LocalVariable;
import org.ow2.dsrg.fm.tbplib.reference.Reference;
import org.ow2.dsrg.fm.tbplib.reference.StateVariable;
import org.ow2.dsrg.fm.tbplib.reference.Variable;

public class StateSpaceExplorerImpl extends AbstractStateSpaceExplorerImpl
    <Variable,Byte, Reference>
{
    public StateSpaceExplorerImpl(LTSARepository<?, Reference, Variable, Byte> ltsaRepository,
                                  EventTable eventTable)
    {
        super(ltsaRepository, new EqualityComparator<Byte>()
        {
            public boolean equals(Byte left, Byte right)
            {
                // The identity test covers the case where both are null; otherwise equals compares
                // the byte values.
                return (left == right) || ((left != null) && left.equals(right));
            }
        });
        this.eventTable = eventTable;
    }

    // ------------------------------------------------------------------
    // implementation of methods inherited from AbstractStateSpaceExplorerImpl:

    protected Byte getConstant(Reference r)
    {
        // Callers must pass a reference classified as CONSTANT by getReferenceType; with
        // assertions off, any other type fails at the cast.
        assert(r instanceof Constant);
        return ((Constant)r).getCode();
    }

    protected Variable getVariableName(Reference r)
    {
        assert(r instanceof Variable);
        return (Variable)r;
    }

    protected ReferenceType getReferenceType(Reference r)
    {
        // Variable is tested before Constant, so a reference that is both counts as a variable;
        // any other type is UNKNOWN.
        if(r instanceof Variable)
        {
            return ReferenceType.VARIABLE;
        }
        else if(r instanceof Constant)
        {
            return ReferenceType.CONSTANT;
        }
        else
        {
            return ReferenceType.UNKNOWN;
        }
    }

    protected VariableType getVariableType(Variable name)
    {
        if(name instanceof StateVariable)
        {
            return VariableType.GLOBAL_VARIABLE;
        }
        else if(name instanceof LocalVariable)
        {
            return VariableType.LOCAL_VARIABLE;
        }
        else
        {
            return VariableType.UNKNOWN;
        }
    }

    protected long getEventCode(Label<Reference> label,
                                 GlobalState<Variable,Byte> s,
                                 LocalState<Variable,Byte> l)
    {
        // The same method code is used whether the label encodes a call or a return.
        int methodCode = label.getMethodCode(eventTable);
        if(label.isMethodCall())
        {
            // Each parameter is resolved to a byte against global state s and local state l, in
            // the order given by getParameters.
            byte[] params = new byte[label.getParameters().size()];
            int index = 0;
            for(Reference p : label.getParameters())
            {
                params[index] = getValueOfReference(p, s, l).byteValue();
                index++;
            }
            return eventTable.encodeMethodCall(methodCode, params);
        }
        else
        {
            // A return label without a return value is encoded with EventCode.VOID_VALUE.
            byte returnValue = (label.getReturnValue() != null) ?
                getValueOfReference(label.getReturnValue(), s, l).byteValue() : EventCode.VOID_VALUE;
            return eventTable.encodeMethodReturn(methodCode, returnValue);
        }
    }

    /**
     * Splits a state number into mixed-radix digits, one per variable, where each base is the size
     * of that variable's enum and the last variable is least significant. With bases 3 and 4 and
     * number 7, the last digit is 7%4=3, the rest is (7-3)/4=1, and then 1%3=1, giving [1,3]. Any
     * part above the product of the bases is dropped, and an empty list of variables yields an
     * empty result.
     */
    public List<Byte> encodeStateNumber(int stateNumber, List<Variable> variableNames)
    {
        LinkedList<Byte> encoded = new LinkedList<Byte>();
        // Walking backwards while adding at the front keeps the output in the same order as
        // variableNames.
        ListIterator<Variable> it = variableNames.listIterator(variableNames.size());
        while(it.hasPrevious())
        {
            Variable current = it.previous();
            int baseSize = current.getType().getEnums().size();
            assert(baseSize <= Byte.MAX_VALUE); //byte must be "noninterpreted 8 bits"
            byte currentCode = (byte)(stateNumber % baseSize);
            stateNumber = (stateNumber - currentCode) / baseSize;
            encoded.addFirst(currentCode);
        }
        return encoded;
    }

    /**
     * Inverse of encodeStateNumber, with the first variable most significant. For [1,3] with bases
     * 3 and 4, the value goes 0*3+1=1, then 1*4+3=7. An empty list gives 0.
     */
    protected int decodeStateNumber(List<Pair<Variable,Byte>> variables)
    {
        //mixed-radix number, each variable's enum size is its base:
        int currentValue = 0;
        for(Pair<Variable,Byte> valuePair : variables)
        {
            currentValue *= valuePair.getFirst().getType().getEnums().size();
            currentValue += valuePair.getSecond().byteValue();
        }
        return currentValue;
    }

    private EventTable eventTable;

}
