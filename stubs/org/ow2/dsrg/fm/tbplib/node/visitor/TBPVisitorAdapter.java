/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node.visitor;

import org.ow2.dsrg.fm.tbplib.node.*;

/** A visitor that refuses every node it does not override. */
public abstract class TBPVisitorAdapter<T, R> implements TBPVisitor<T, R> {

    protected T unhandled(TBPNode<R> node) {
        throw new UnsupportedOperationException("Not handled here: " + node.getClass().getSimpleName());
    }

    public T visitSpecification(TBPSpecification<R> node) {
        return unhandled(node);
    }

    public T visitParsedThreadContainerNode(TBPThreadContainerNode<R> node) {
        return unhandled(node);
    }

    public T visitParsedMethodDeclaration(TBPMethodDeclaration<R> node) {
        return unhandled(node);
    }

    public T visitParsedProvisionContainerNode(TBPProvisionContainerNode<R> node) {
        return unhandled(node);
    }

    public T visitVariableDefinition(TBPVariableDefinition<R> node) {
        return unhandled(node);
    }

    public T visitParsedImperativeSequence(TBPImperativeSequence<R> node) {
        return unhandled(node);
    }

    public T visitParsedSwitch(TBPSwitch<R> node) {
        return unhandled(node);
    }

    public T visitParsedIf(TBPIf<R> node) {
        return unhandled(node);
    }

    public T visitParsedWhile(TBPWhile<R> node) {
        return unhandled(node);
    }

    public T visitParsedValue(TBPValue<R> node) {
        return unhandled(node);
    }

    public T visitParsedReturn(TBPReturn<R> node) {
        return unhandled(node);
    }

    public T visitParsedAssignment(TBPAssignment<R> node) {
        return unhandled(node);
    }

    public T visitParsedImperativeNull(TBPImperativeNull<R> node) {
        return unhandled(node);
    }

    public T visitParsedEmit(TBPEmit<R> node) {
        return unhandled(node);
    }

    public T visitParsedAlternative(TBPAlternative<R> node) {
        return unhandled(node);
    }

    public T visitParsedParallel(TBPParallel<R> node) {
        return unhandled(node);
    }

    public T visitParsedParallelOr(TBPParallelOr<R> node) {
        return unhandled(node);
    }

    public T visitParsedSequence(TBPSequence<R> node) {
        return unhandled(node);
    }

    public T visitParsedAccept(TBPAccept<R> node) {
        return unhandled(node);
    }

    public T visitParsedNull(TBPProvisionNull<R> node) {
        return unhandled(node);
    }

    public T visitLimitedReentrancy(TBPLimitedReentrancy<R> node) {
        return unhandled(node);
    }

    public T visitUnlimitedReentrancy(TBPUnlimitedReentrancy<R> node) {
        return unhandled(node);
    }

    public T visitParsedRepetition(TBPRepetition<R> node) {
        return unhandled(node);
    }

    public T visitParsedSync(TBPSync<R> node) {
        return unhandled(node);
    }

    public T visitParsedWait(TBPWait<R> node) {
        return unhandled(node);
    }
}
