/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node.visitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.ow2.dsrg.fm.tbplib.event.EventTable;
import org.ow2.dsrg.fm.tbplib.node.*;
import org.ow2.dsrg.fm.tbplib.provision.CallSequence;
import org.ow2.dsrg.fm.tbplib.reference.Reference;

/**
 * Translates a provision into the call sequences it allows, with events encoded by the table: a
 * reentrancy node gives one sequence of its child with its limit; a repetition, or any node with
 * reentrancy inside, the sequences of its children (instances repeat anyway); any other node one
 * sequence of limit 1.
 */
public class TranslateProvisionToCallSequencesVisitor<R> extends TBPVisitorAdapter<Collection<CallSequence>, R> {
    private final EventTable eventTable;

    public TranslateProvisionToCallSequencesVisitor(EventTable eventTable) {
        this.eventTable = eventTable;
    }

    @SuppressWarnings("unchecked")
    private Collection<CallSequence> translate(TBPNode<R> node) {
        TBPNode<Reference> n = (TBPNode<Reference>) node;
        if (node instanceof TBPLimitedReentrancy || node instanceof TBPUnlimitedReentrancy) {
            int limit = node instanceof TBPLimitedReentrancy ? ((TBPLimitedReentrancy<R>) node).getLimit() : -1;
            return List.of(new CallSequence(n.getChild(0), limit, eventTable));
        }
        if (!(node instanceof TBPRepetition || node instanceof TBPProvisionContainerNode || hasReentrancy(node))) {
            return List.of(new CallSequence(n, 1, eventTable));
        }
        List<CallSequence> result = new ArrayList<CallSequence>();
        for (TBPNode<R> child : node.getChildren()) {
            result.addAll(child.visit(this));
        }
        return result;
    }

    private static boolean hasReentrancy(TBPNode<?> node) {
        return node instanceof TBPLimitedReentrancy || node instanceof TBPUnlimitedReentrancy
                || node.getChildren().stream().anyMatch(TranslateProvisionToCallSequencesVisitor::hasReentrancy);
    }

    public Collection<CallSequence> visitParsedProvisionContainerNode(TBPProvisionContainerNode<R> node) {
        return translate(node);
    }

    public Collection<CallSequence> visitParsedAlternative(TBPAlternative<R> node) {
        return translate(node);
    }

    public Collection<CallSequence> visitParsedParallel(TBPParallel<R> node) {
        return translate(node);
    }

    public Collection<CallSequence> visitParsedParallelOr(TBPParallelOr<R> node) {
        return translate(node);
    }

    public Collection<CallSequence> visitParsedSequence(TBPSequence<R> node) {
        return translate(node);
    }

    public Collection<CallSequence> visitParsedAccept(TBPAccept<R> node) {
        return translate(node);
    }

    public Collection<CallSequence> visitParsedNull(TBPProvisionNull<R> node) {
        return translate(node);
    }

    public Collection<CallSequence> visitLimitedReentrancy(TBPLimitedReentrancy<R> node) {
        return translate(node);
    }

    public Collection<CallSequence> visitUnlimitedReentrancy(TBPUnlimitedReentrancy<R> node) {
        return translate(node);
    }

    public Collection<CallSequence> visitParsedRepetition(TBPRepetition<R> node) {
        return translate(node);
    }
}
