/*
 * Collects guard conditions and numbers them, then writes the Java source of an evaluateGuard
 * method with one switch case per guard. Every guard must be indexed before writeGuardEvaluation
 * is called, because cases are written only for guards already in the list. writeCondition turns
 * each condition tree into a Java boolean expression by recursive descent. Leaf values are written
 * by the references' own writeReadValue, so the generated text depends on the local names that
 * method expects.
 */
package org.ow2.dsrg.fm.badger.translation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.ow2.dsrg.fm.badger.reference.TranslationReference;
import org.ow2.dsrg.fm.tbplib.node.guard.ITBPCondition;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPAnd;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPBinaryScalarCondition;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPEquals;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPInSet;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPNondetCondition;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPNot;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPNotEquals;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPNotInSet;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPOr;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPSetCondition;
import org.ow2.dsrg.fm.tbplib.util.CodeWriter;

/**
 * Numbers the guards of the generated transitions and writes the generated evaluateGuard method,
 * one switch case per guard.
 */
public class GuardKeeper {

    /**
     * Guard id of an unguarded transition.
     */
    private static final int NO_GUARD = -1;

    /**
     * A guard's position in this list is its id. The same condition indexed twice gets two ids,
     * because no lookup is done.
     */
    private final List<ITBPCondition<TranslationReference>> guards = new ArrayList<ITBPCondition<TranslationReference>>();

    /**
     * Returns the id of the guard, or NO_GUARD for null.
     */
    public int indexGuard(ITBPCondition<TranslationReference> guard) {
        // Null maps to -1, so unguarded transitions need no case and are accepted by the generated
        // early return.
        if (guard == null) {
            return NO_GUARD;
        }
        guards.add(guard);
        // Ids run from 0 upward in call order; for example, the third non-null guard indexed gets
        // id 2.
        return guards.size() - 1;
    }

    /**
     * Writes the evaluateGuard method of the generated class. The read expressions of the
     * references use the names state and threadState.
     */
    public void writeGuardEvaluation(CodeWriter out) {
        out.println("public boolean evaluateGuard(State state, int threadId, int guardId) {");
        out.increaseIndent();
        // Testing -1 before the switch means the default case fires only for ids that indexGuard
        // never handed out.
        out.println("if (guardId == " + NO_GUARD + ") return true;");
        out.println("ThreadState threadState = state.threads[threadId];");
        out.println("switch (guardId) {");
        out.increaseIndent();
        // Each case label equals the list position, which matches the id indexGuard returned for
        // that guard.
        for (int i = 0; i < guards.size(); i++) {
            out.print("case ");
            out.print(i);
            out.print(": return ");
            writeCondition(out, guards.get(i));
            out.println(";");
        }
        out.println("default: throw new UnsupportedOperationException(\"Guard number out of bounds.\");");
        out.decreaseIndent();
        out.println("}");
        out.decreaseIndent();
        out.println("}");
    }

    private void writeCondition(CodeWriter out, ITBPCondition<TranslationReference> cond) {
        // Compound conditions are fully parenthesized, so Java operator precedence cannot regroup
        // nested operands; for example, And(Or(a, b), c) becomes ((a || b) && c).
        if (cond instanceof TBPAnd<?>) {
            TBPAnd<TranslationReference> and = (TBPAnd<TranslationReference>) cond;
            writeBinary(out, and.getLeft(), " && ", and.getRight());
        } else if (cond instanceof TBPOr<?>) {
            TBPOr<TranslationReference> or = (TBPOr<TranslationReference>) cond;
            writeBinary(out, or.getLeft(), " || ", or.getRight());
        } else if (cond instanceof TBPNot<?>) {
            out.print("!(");
            writeCondition(out, ((TBPNot<TranslationReference>) cond).getOperand());
            out.print(")");
        } else if (cond instanceof TBPEquals<?> || cond instanceof TBPNotEquals<?>) {
            TBPBinaryScalarCondition<TranslationReference> c = (TBPBinaryScalarCondition<TranslationReference>) cond;
            out.print("(");
            c.getLeft().writeReadValue(out);
            out.print(cond instanceof TBPEquals<?> ? " == " : " != ");
            c.getRight().writeReadValue(out);
            out.print(")");
        } else if (cond instanceof TBPInSet<?> || cond instanceof TBPNotInSet<?>) {
            TBPSetCondition<TranslationReference> c = (TBPSetCondition<TranslationReference>) cond;
            boolean negated = cond instanceof TBPNotInSet<?>;
            Collection<TranslationReference> set = c.getSet();
            // An empty set has no members to compare, so membership is constant: false for in-set
            // and true for not-in-set. This also avoids writing an empty "()".
            if (set.isEmpty()) {
                out.print(negated ? "true" : "false");
                return;
            }
            // A non-empty set becomes a disjunction of equalities against the left value; x in {a,
            // b} gives (x == a || x == b), and not-in-set wraps the same text as !(...).
            out.print(negated ? "!(" : "(");
            boolean first = true;
            for (TranslationReference r : set) {
                if (!first) {
                    out.print(" || ");
                }
                first = false;
                c.getLeft().writeReadValue(out);
                out.print(" == ");
                r.writeReadValue(out);
            }
            out.print(")");
        } else if (cond instanceof TBPNondetCondition<?>) {
            // A nondeterministic condition is written as true, so every transition guarded by it
            // is enabled.
            out.print("true");
        } else {
            // Condition classes not handled above abort generation with an exception.
            throw new UnsupportedOperationException("Unknown guard type: " + cond);
        }
    }

    /**
     * Wraps left, operator and right in one pair of parentheses, so the result nests safely inside
     * a larger expression.
     */
    private void writeBinary(CodeWriter out, ITBPCondition<TranslationReference> left, String op,
            ITBPCondition<TranslationReference> right) {
        out.print("(");
        writeCondition(out, left);
        out.print(op);
        writeCondition(out, right);
        out.print(")");
    }
}
