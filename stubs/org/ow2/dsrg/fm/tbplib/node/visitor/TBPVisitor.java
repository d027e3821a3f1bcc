/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node.visitor;

import org.ow2.dsrg.fm.tbplib.node.*;

/** Visitor over specification nodes: T is the result type, R the reference type. */
public interface TBPVisitor<T, R> {
    T visitSpecification(TBPSpecification<R> node);

    T visitParsedThreadContainerNode(TBPThreadContainerNode<R> node);

    T visitParsedMethodDeclaration(TBPMethodDeclaration<R> node);

    T visitParsedProvisionContainerNode(TBPProvisionContainerNode<R> node);

    T visitVariableDefinition(TBPVariableDefinition<R> node);

    T visitParsedImperativeSequence(TBPImperativeSequence<R> node);

    T visitParsedSwitch(TBPSwitch<R> node);

    T visitParsedIf(TBPIf<R> node);

    T visitParsedWhile(TBPWhile<R> node);

    T visitParsedValue(TBPValue<R> node);

    T visitParsedReturn(TBPReturn<R> node);

    T visitParsedAssignment(TBPAssignment<R> node);

    T visitParsedImperativeNull(TBPImperativeNull<R> node);

    T visitParsedEmit(TBPEmit<R> node);

    T visitParsedAlternative(TBPAlternative<R> node);

    T visitParsedParallel(TBPParallel<R> node);

    T visitParsedParallelOr(TBPParallelOr<R> node);

    T visitParsedSequence(TBPSequence<R> node);

    T visitParsedAccept(TBPAccept<R> node);

    T visitParsedNull(TBPProvisionNull<R> node);

    T visitLimitedReentrancy(TBPLimitedReentrancy<R> node);

    T visitUnlimitedReentrancy(TBPUnlimitedReentrancy<R> node);

    T visitParsedRepetition(TBPRepetition<R> node);

    T visitParsedSync(TBPSync<R> node);

    T visitParsedWait(TBPWait<R> node);

}
