/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node.visitor;

import java.util.Collection;

import org.ow2.dsrg.fm.tbplib.event.EventTable;
import org.ow2.dsrg.fm.tbplib.node.*;
import org.ow2.dsrg.fm.tbplib.provision.CallSequence;

/** Translates a provision into the call sequences it allows, with events encoded by the table. */
public class TranslateProvisionToCallSequencesVisitor<R> implements TBPVisitor<Collection<CallSequence>, R> {
    private final EventTable eventTable;

    public TranslateProvisionToCallSequencesVisitor(EventTable eventTable) {
        this.eventTable = eventTable;
    }

    public Collection<CallSequence> visitSpecification(TBPSpecification<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedThreadContainerNode(TBPThreadContainerNode<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedMethodDeclaration(TBPMethodDeclaration<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedProvisionContainerNode(TBPProvisionContainerNode<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitVariableDefinition(TBPVariableDefinition<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedImperativeSequence(TBPImperativeSequence<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedSwitch(TBPSwitch<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedIf(TBPIf<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedWhile(TBPWhile<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedValue(TBPValue<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedReturn(TBPReturn<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedAssignment(TBPAssignment<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedImperativeNull(TBPImperativeNull<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedEmit(TBPEmit<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedAlternative(TBPAlternative<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedParallel(TBPParallel<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedParallelOr(TBPParallelOr<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedSequence(TBPSequence<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedAccept(TBPAccept<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedNull(TBPProvisionNull<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitLimitedReentrancy(TBPLimitedReentrancy<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitUnlimitedReentrancy(TBPUnlimitedReentrancy<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedRepetition(TBPRepetition<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedSync(TBPSync<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    public Collection<CallSequence> visitParsedWait(TBPWait<R> node) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }
}
