/*
 * Translates a parsed TBP specification into graphs of LTS transitions, one per thread and one per
 * reaction method, by walking the node tree as a visitor. Two fields carry state between visits:
 * previousTransitions holds the transitions whose successor is not yet known, and guard holds the
 * condition the next created transition must carry. Each statement creates its transition with the
 * pending guard, links every pending predecessor to it, and then becomes the only predecessor with
 * no guard pending. Branching statements fan out from an entry transition and merge their branch
 * ends back into previousTransitions, while sync, wait and return add explicit mutex lock and
 * unlock assignments. Nodes with no encoding here, such as parallel, alternative, accept and
 * repetition, throw UnsupportedOperationException.
 */
package org.ow2.dsrg.fm.badger.translation;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import org.ow2.dsrg.fm.tbplib.ltsa.LTS;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSImpl;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSMethod;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSSpecification;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSThread;
import org.ow2.dsrg.fm.tbplib.node.TBPAccept;
import org.ow2.dsrg.fm.tbplib.node.TBPAlternative;
import org.ow2.dsrg.fm.tbplib.node.TBPAssignment;
import org.ow2.dsrg.fm.tbplib.node.TBPEmit;
import org.ow2.dsrg.fm.tbplib.node.TBPIf;
import org.ow2.dsrg.fm.tbplib.node.TBPImperativeNull;
import org.ow2.dsrg.fm.tbplib.node.TBPImperativeSequence;
import org.ow2.dsrg.fm.tbplib.node.TBPLimitedReentrancy;
import org.ow2.dsrg.fm.tbplib.node.TBPMethodDeclaration;
import org.ow2.dsrg.fm.tbplib.node.TBPNode;
import org.ow2.dsrg.fm.tbplib.node.TBPParallel;
import org.ow2.dsrg.fm.tbplib.node.TBPParallelOr;
import org.ow2.dsrg.fm.tbplib.node.TBPProvisionContainerNode;
import org.ow2.dsrg.fm.tbplib.node.TBPProvisionNull;
import org.ow2.dsrg.fm.tbplib.node.TBPRepetition;
import org.ow2.dsrg.fm.tbplib.node.TBPReturn;
import org.ow2.dsrg.fm.tbplib.node.TBPSequence;
import org.ow2.dsrg.fm.tbplib.node.TBPSpecification;
import org.ow2.dsrg.fm.tbplib.node.TBPSwitch;
import org.ow2.dsrg.fm.tbplib.node.TBPSync;
import org.ow2.dsrg.fm.tbplib.node.TBPThreadContainerNode;
import org.ow2.dsrg.fm.tbplib.node.TBPUnlimitedReentrancy;
import org.ow2.dsrg.fm.tbplib.node.TBPValue;
import org.ow2.dsrg.fm.tbplib.node.TBPVariableDefinition;
import org.ow2.dsrg.fm.tbplib.node.TBPWait;
import org.ow2.dsrg.fm.tbplib.node.TBPWhile;
import org.ow2.dsrg.fm.tbplib.node.guard.ITBPCondition;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPEquals;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPNondetCondition;
import org.ow2.dsrg.fm.tbplib.node.guard.TBPNotInSet;
import org.ow2.dsrg.fm.tbplib.node.visitor.TBPVisitor;
import org.ow2.dsrg.fm.tbplib.reference.Reference;

/**
 * Each visit returns the entry transition of the construct it encoded, and callers such as
 * visitParsedWhile connect back edges to that entry.
 */
public class LTSEncodingVisitor<REFERENCE extends Reference> 
	implements TBPVisitor<LTS<? extends TBPNode<REFERENCE>, REFERENCE>, REFERENCE> {

	/**
	 * Frontier of dangling transitions: every transition here gets an edge to the next one
	 * created. setNewPreviousTransitionAndGuard replaces the vector instead of clearing it, so a
	 * copy or reference taken earlier keeps its old contents.
	 */
	private Vector<LTS<? extends TBPNode<REFERENCE>, REFERENCE>> previousTransitions 
			= new Vector<LTS<? extends TBPNode<REFERENCE>,REFERENCE>>();
	
	/**
	 * Consumed by the next created transition and then reset to null, so a branch guard applies
	 * only to the first step of that branch.
	 */
	private ITBPCondition<REFERENCE> guard = null;
	
	/**
	 * Values written to mutex variables: a lock step requires the mutex to equal UNLOCKED and sets
	 * LOCKED, and an unlock step sets UNLOCKED.
	 */
	private REFERENCE UNLOCKED;
	private REFERENCE LOCKED;

	public LTSEncodingVisitor(REFERENCE mutexLockedConstant, REFERENCE mutexUnlockedConstant) {
		UNLOCKED = mutexUnlockedConstant;
		LOCKED = mutexLockedConstant;
	}
	
	/**
	 * Top-level method that transforms TBP to LTS
	 * @param specification
	 * @return 
	 */
	public LTSSpecification<REFERENCE> transformTBP(TBPSpecification<REFERENCE> specification){
		// Builds an LTSSpecification with separate thread and method entries, unlike
		// visitSpecification, which returns one root LTS.
		return visitSpecificationInternal(specification);
	}
	
	@Override
	public LTS<? extends TBPNode<REFERENCE>, REFERENCE> visitParsedImperativeSequence(TBPImperativeSequence<REFERENCE> node) {
		// The left part's entry becomes the sequence's entry; the right part is chained through
		// the frontier the left part leaves, so its return value is not needed.
		LTS<? extends TBPNode<REFERENCE>, REFERENCE> retValue = node.getLeft().visit(this);
		node.getRight().visit(this);
		// Clearing here keeps a guard still pending after the right part from landing on whatever
		// follows the sequence.
		guard = null;
		return retValue;
	}

	@Override
	public LTS<? extends TBPNode<REFERENCE>, REFERENCE> visitVariableDefinition(TBPVariableDefinition<REFERENCE> node) {
		// Declarations add no transition and leave the frontier and guard untouched; a sequence
		// whose left part is a declaration therefore reports a null entry.
		return null;
	}

	@Override
	public LTS<? extends TBPNode<REFERENCE>, REFERENCE> visitParsedSwitch(TBPSwitch<REFERENCE> node) {
		// Unlabelled entry step that takes the pending guard, so that guard is checked once before
		// the case split.
		LTS<? extends TBPNode<REFERENCE>, REFERENCE> entryTransition 
			= LTSImpl.createInstance(new TBPImperativeNull<REFERENCE>(), guard);
		
		connectTransitionToPreviousTransitions(entryTransition);
		
		//HashSet cases for construction of default guard
		Set<REFERENCE> casesForDefault = new HashSet<REFERENCE>();
		
		//previous transitions 
		Vector<LTS<? extends TBPNode<REFERENCE>, REFERENCE>> tempPreviousTransitions 
				= new Vector<LTS<? extends TBPNode<REFERENCE>,REFERENCE>>();
		
		//Note, we assume well-formed switch -- default is not expressed in terms of guards
		List<REFERENCE> cases = node.getCases();
		// With a case list, children pair with case values in order, and a child past the last
		// case is the default and is skipped in this loop. With no case list, every child is
		// entered unguarded, a nondeterministic choice, and no default path is added.
		Iterator<REFERENCE> cIt = (cases == null) ? null : cases.iterator();
		TBPNode<REFERENCE> defBranch = null;
		for(TBPNode<REFERENCE> branch: node.getChildren()) {
			ITBPCondition<REFERENCE> cond = null;
			if(cIt != null) {
				if(!cIt.hasNext()) {
					assert(defBranch == null); // must be default
					defBranch = branch;
					continue;
				}
				REFERENCE c = cIt.next();
				casesForDefault.add(c);
				// Example: a switch on x with cases a and b gives the first branch an equality
				// guard between a and x, the second one between b and x, and leaves
				// casesForDefault as {a, b}.
				cond = new TBPEquals<REFERENCE>(c, node.getValue().getVarname());
			}
			//each case branch starts at the entry transition, guarded by its case
			setNewPreviousTransitionAndGuard(entryTransition, cond);
			
			// Every branch starts from the same entry step with its case guard pending; its end
			// transitions are collected before the next branch resets the frontier.
			branch.visit(this);
			
			tempPreviousTransitions.addAll(previousTransitions);
		}
		
		if(cIt != null) {
			//default is guarded by the value not matching any of the cases
			ITBPCondition<REFERENCE> cond = (node.isNondeterministic())? null: new TBPNotInSet<REFERENCE>(node.getValue().getVarname(), casesForDefault);
			TBPNode<REFERENCE> defaultBranch = node.getDefaultBranch();
			// With no default branch, an unlabelled transition still lets control fall through
			// when no case matches, and it counts as a branch end.
			if(defaultBranch == null) {
				LTS<? extends TBPNode<REFERENCE>, REFERENCE> defaultTransition = LTSImpl.createInstance(new TBPImperativeNull<REFERENCE>(), cond);
				entryTransition.connectTransition(defaultTransition);
				tempPreviousTransitions.add(defaultTransition);
			} else {
				setNewPreviousTransitionAndGuard(entryTransition, cond);
				defaultBranch.visit(this);			
				tempPreviousTransitions.addAll(previousTransitions);
			}
		}
		
		// The frontier becomes the union of all branch ends, so the next statement is connected
		// from every branch.
		guard = null;
		previousTransitions.clear();
		previousTransitions.addAll(tempPreviousTransitions);
		
		return entryTransition;
	}

	@Override
	public LTS<? extends TBPNode<REFERENCE>, REFERENCE> visitParsedIf(TBPIf<REFERENCE> node) {
		TBPImperativeNull<REFERENCE> nullNode = new TBPImperativeNull<REFERENCE>();
		// Entry step with the pending guard; both branches start from it.
		LTS<? extends TBPNode<REFERENCE>, REFERENCE> entryTransition 
				= LTSImpl.createInstance(nullNode, guard);
				
		connectTransitionToPreviousTransitions(entryTransition);
		
		ITBPCondition<REFERENCE> cond = node.getCondition();
		// A nondeterministic condition leaves both paths unguarded so either may be taken;
		// otherwise the then path carries the condition and the else path its negation.
		boolean isDeterministic = !(cond instanceof TBPNondetCondition);
		
		setNewPreviousTransitionAndGuard(entryTransition, isDeterministic ? cond : null);
		node.getChild(0).visit(this); //if branch
		
		ITBPCondition<REFERENCE> negCond = isDeterministic ? cond.createNegation(): null;
		if(node.hasElse()) {
			// Snapshot of the then-branch ends, cast because clone returns Object. Visiting the
			// else branch replaces previousTransitions, so the snapshot is added back afterwards
			// to merge both sets of ends.
			Vector<LTS<? extends TBPNode<REFERENCE>, REFERENCE>> tempPreviousTransitions = (Vector<LTS<? extends TBPNode<REFERENCE>, REFERENCE>>) previousTransitions.clone();
			setNewPreviousTransitionAndGuard(entryTransition, negCond);
			node.getChild(1).visit(this);
			previousTransitions.addAll(tempPreviousTransitions);
		} else {
			// Without an else, an unlabelled step guarded by the negation gives the skip path and
			// joins the then-branch ends in the frontier.
			LTS<? extends TBPNode<REFERENCE>, REFERENCE> defaultTransition = LTSImpl.createInstance(new TBPImperativeNull<REFERENCE>(), negCond);
			entryTransition.connectTransition(defaultTransition);
			previousTransitions.add(defaultTransition);
		}
		
		return entryTransition;
	}

	@Override
	public LTS<? extends TBPNode<REFERENCE>, REFERENCE> visitParsedValue(TBPValue<REFERENCE> node) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public LTS<? extends TBPNode<REFERENCE>, REFERENCE> visitParsedReturn(TBPReturn<REFERENCE> node) {
		//each mutex that has been locked must be unlocked before returning
		//and thus need to add explicit unlock annotation to the stack of previous transitions
		for(REFERENCE mutex: lockedMutexes){
			// Releases each mutex held by enclosing sync blocks, iterating the stack bottom to top
			// so outer mutexes unlock first. The pending guard lands on the first unlock; later
			// unlocks and the return step are unguarded because each
			// setNewPreviousTransitionAndGuard call clears it.
			LTS<? extends TBPNode<REFERENCE>, REFERENCE> unlockTransition = getUnlockTransition(mutex);
			connectTransitionToPreviousTransitions(unlockTransition);
			setNewPreviousTransitionAndGuard(unlockTransition, null);
		}
		
		LTS<? extends TBPNode<REFERENCE>, REFERENCE> ltsTransition 
					= LTSImpl.createInstance(node, guard);
		connectTransitionToPreviousTransitions(ltsTransition);
		
		//after return -- there are no transitions expected
		setNewPreviousTransitionAndGuard(ltsTransition, null);
		return ltsTransition;
	}

	@Override
	public LTS<? extends TBPNode<REFERENCE>, REFERENCE> visitParsedWhile(TBPWhile<REFERENCE> node) {
		TBPImperativeNull<REFERENCE> nullNode = new TBPImperativeNull<REFERENCE>();
		// Loop head: an unlabelled step with the pending guard, from which both the body and the
		// exit step branch.
		LTS<? extends TBPNode<REFERENCE>, REFERENCE> ltsTransition 
			= LTSImpl.createInstance(nullNode, guard);
		
		connectTransitionToPreviousTransitions(ltsTransition);
		
		ITBPCondition<REFERENCE> cond = node.getCondition();
		boolean isDeterministic = !(cond instanceof TBPNondetCondition);
		
		setNewPreviousTransitionAndGuard(ltsTransition, isDeterministic ? cond : null);
		// The body starts with the loop condition pending, so its first transition carries that
		// condition and is returned as entryTransition.
		LTS<? extends TBPNode<REFERENCE>, REFERENCE> entryTransition = node.getChild().visit(this); 
		
		// Back edge from the body ends to the body's first transition, so each further iteration
		// re-checks the condition; for while (x == a) s, the transition of s carries x == a and
		// links back to itself.
		connectTransitionToPreviousTransitions(entryTransition);
		
		//End transition -- will be used to step after the loop terminates
		LTS<? extends TBPNode<REFERENCE>, REFERENCE> endTransition 
				= LTSImpl.createInstance(nullNode, isDeterministic ? cond.createNegation() : null);
				
		connectTransitionToPreviousTransitions(endTransition);
		ltsTransition.connectTransition(endTransition);
				
		// After the loop only the exit step is pending, with no guard.
		setNewPreviousTransitionAndGuard(endTransition, null);
		
		return ltsTransition;
	}

	@Override
	public LTS<? extends TBPNode<REFERENCE>, REFERENCE> visitParsedAssignment(TBPAssignment<REFERENCE> node) {
		LTS<? extends TBPNode<REFERENCE>, REFERENCE> ltsTransition 
				= LTSImpl.createInstance(node, guard);
		// Chains the assignment after every pending end; the pending guard is consumed by this
		// step.
		connectTransitionToPreviousTransitions(ltsTransition);
		
		setNewPreviousTransitionAndGuard(ltsTransition,null);
		return ltsTransition;
	}

	/**
	 * Utility for imperative code ensuring chaining of the CFG
	 * 
	 * @param ltsTransition
	 */
	private void connectTransitionToPreviousTransitions(LTS<? extends TBPNode<REFERENCE>, REFERENCE> ltsTransition){
		//add ltsTransition to all previous
		for(LTS<?,REFERENCE> transition: previousTransitions){
			// Each pending transition gains an edge to the new one; with an empty frontier the new
			// transition stays unconnected.
			transition.connectTransition(ltsTransition);
		}
	}
	
	/**
	 * Starts a fresh frontier holding only ltsTransition and sets the guard for the next created
	 * transition.
	 */
	private void setNewPreviousTransitionAndGuard(LTS<?, REFERENCE> ltsTransition, ITBPCondition<REFERENCE> guard) {
		this.guard = guard;
		previousTransitions = new Vector<LTS<? extends TBPNode<REFERENCE>,REFERENCE>>();
		previousTransitions.add(ltsTransition);
	}
	
	@Override
	public LTS<? extends TBPNode<REFERENCE>,REFERENCE> visitParsedMethodDeclaration(TBPMethodDeclaration<REFERENCE> node) {
		// Unguarded root for the method body; the body is chained after it and the root is
		// returned so callers reach the whole body through it.
		LTS<?, REFERENCE> ltsTransition = LTSImpl.createInstance(node, null);
		setNewPreviousTransitionAndGuard(ltsTransition,null);
		node.getChild().visit(this);
		return ltsTransition;
	}

	//remembers stack of locks reached to check if the section is locked 
	//when waiting
	private Stack<REFERENCE> lockedMutexes = new Stack<REFERENCE>();
	
	/**
	 * Creates the lock transition on the mutex
	 * @param mutex
	 * @return
	 */
	private LTS<? extends TBPNode<REFERENCE>, REFERENCE> getLockTransition(REFERENCE mutex){
		// Modelled as a guarded assignment: enabled only while the mutex equals UNLOCKED, then it
		// sets LOCKED, which makes the acquire block while another holder has it.
		ITBPCondition<REFERENCE> lockGuard = new TBPEquals<REFERENCE>(mutex, UNLOCKED);					
		TBPAssignment<REFERENCE> lockLabel = new TBPAssignment<REFERENCE>(mutex, new TBPValue<REFERENCE>(LOCKED)); 			
		return LTSImpl.createInstance(lockLabel, lockGuard);
	}
	
	private LTS<? extends TBPNode<REFERENCE>, REFERENCE> getUnlockTransition(REFERENCE mutex){
		TBPAssignment<REFERENCE> unlockLabel = new TBPAssignment<REFERENCE>(mutex, new TBPValue<REFERENCE>(UNLOCKED));
		// Takes the pending guard field rather than a parameter, so whatever guard the caller left
		// pending lands on this unlock.
		return LTSImpl.createInstance(unlockLabel, guard);
	}
	
	@Override
	public LTS<? extends TBPNode<REFERENCE>,REFERENCE> visitParsedSync(TBPSync<REFERENCE> node) {
		TBPImperativeNull<REFERENCE> nullNode = new TBPImperativeNull<REFERENCE>();
		// Entry step carries the pending guard; the lock step after it has only its own mutex
		// guard.
		LTS<? extends TBPNode<REFERENCE>, REFERENCE> entryTransition = LTSImpl.createInstance(nullNode, guard);
		
		connectTransitionToPreviousTransitions(entryTransition);
		
		REFERENCE mutex = node.getMutex();
		LTS<? extends TBPNode<REFERENCE>, REFERENCE> lockTransition = getLockTransition(mutex);
		
		//connect entry to lock transition
		entryTransition.connectTransition(lockTransition);
		
		//set lock transition as connectable to later statements
		setNewPreviousTransitionAndGuard(lockTransition,null);
		
		// Pushed before visiting the body so waits and returns inside see the mutex as held; the
		// pop keeps the stack matching the nesting of sync blocks.
		lockedMutexes.push(mutex);
		node.getChild(0).visit(this);
		lockedMutexes.pop();
			
		
		// The unlock is linked from every body end, including each branch end of a nested if or
		// switch.
		LTS<? extends TBPNode<REFERENCE>, REFERENCE> unlockTransition = getUnlockTransition(mutex);
		connectTransitionToPreviousTransitions(unlockTransition);
		
		//subsequent transitions will have to be joined with unlock transition
		setNewPreviousTransitionAndGuard(unlockTransition,null);
		
		// The entry step, which carries the pending guard (a loop's back edge leads to it).
		return entryTransition;
	}

	@Override
	public LTS<? extends TBPNode<REFERENCE>,REFERENCE> visitParsedWait(TBPWait<REFERENCE> node) {
		REFERENCE mutex = node.getMutex();
		// A wait is accepted only inside a sync block on the same mutex; otherwise translation
		// stops with an Error.
		if(!lockedMutexes.contains(mutex)){
			throw new Error("Attempt to wait out of critical section of mutex " + mutex.getName());
		}
		
		//Unlock the mutex, and wait until available again
		LTS<? extends TBPNode<REFERENCE>, REFERENCE> unlockTransition = getUnlockTransition(mutex);
		connectTransitionToPreviousTransitions(unlockTransition);
				
		LTS<? extends TBPNode<REFERENCE>, REFERENCE> lockTransition = getLockTransition(mutex);
		unlockTransition.connectTransition(lockTransition);
		
		//set next transitions so they will connect to lock transition
		setNewPreviousTransitionAndGuard(lockTransition,null);
		// The unlock step is the wait's entry.
		return unlockTransition;
	}

	@Override
	public LTS<? extends TBPNode<REFERENCE>,REFERENCE> visitParsedImperativeNull(TBPImperativeNull<REFERENCE> node) {		
		// A null statement still yields a transition, so it can carry a pending guard and keep the
		// chain going.
		LTS<? extends TBPNode<REFERENCE>, REFERENCE> ltsTransition 
					= LTSImpl.createInstance(node, guard);
					
		connectTransitionToPreviousTransitions(ltsTransition);
		setNewPreviousTransitionAndGuard(ltsTransition,null);
		
		return ltsTransition;	
	}
	
	@Override
	public LTS<? extends TBPNode<REFERENCE>,REFERENCE> visitParsedEmit(TBPEmit<REFERENCE> node) {
		
		// Encoded like an assignment: one transition labelled by the node itself.
		LTS<? extends TBPNode<REFERENCE>, REFERENCE> ltsTransition 
					= LTSImpl.createInstance(node, guard);
					
		connectTransitionToPreviousTransitions(ltsTransition);
		setNewPreviousTransitionAndGuard(ltsTransition,null);
		
		return ltsTransition;
	}
	
	@Override
	public LTS<? extends TBPNode<REFERENCE>,REFERENCE> visitParsedAlternative(TBPAlternative<REFERENCE> node) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public LTS<? extends TBPNode<REFERENCE>,REFERENCE> visitParsedParallel(TBPParallel<REFERENCE> node) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public LTS<? extends TBPNode<REFERENCE>,REFERENCE> visitParsedParallelOr(TBPParallelOr<REFERENCE> node) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public LTS<? extends TBPNode<REFERENCE>,REFERENCE> visitParsedSequence(TBPSequence<REFERENCE> node) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public LTS<? extends TBPNode<REFERENCE>,REFERENCE> visitParsedAccept(TBPAccept<REFERENCE> node) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public LTS<? extends TBPNode<REFERENCE>,REFERENCE> visitParsedNull(TBPProvisionNull<REFERENCE> node) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public LTS<? extends TBPNode<REFERENCE>,REFERENCE> visitLimitedReentrancy(TBPLimitedReentrancy<REFERENCE> node) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public LTS<? extends TBPNode<REFERENCE>,REFERENCE> visitParsedRepetition(TBPRepetition<REFERENCE> node) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public LTS<? extends TBPNode<REFERENCE>,REFERENCE> visitUnlimitedReentrancy(TBPUnlimitedReentrancy<REFERENCE> node) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public LTS<? extends TBPNode<REFERENCE>,REFERENCE> visitParsedProvisionContainerNode(TBPProvisionContainerNode<REFERENCE> node) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	@Override
	public LTS<? extends TBPNode<REFERENCE>,REFERENCE> visitParsedThreadContainerNode(TBPThreadContainerNode<REFERENCE> node) {
		// Unguarded root for the thread body, handled the same way as a method declaration.
		LTS<?, REFERENCE> ltsTransition = LTSImpl.createInstance(node, null);		
		setNewPreviousTransitionAndGuard(ltsTransition,null);
		node.getChild().visit(this);
		return ltsTransition;
	}

	@Override
	public LTS<? extends TBPNode<REFERENCE>, REFERENCE> visitSpecification(TBPSpecification<REFERENCE> node) {
		// Unguarded root whose successors are the root transitions of all threads and reactions,
		// giving one LTS for the whole specification.
		LTS<? extends TBPNode<REFERENCE>, REFERENCE> result = LTSImpl.createInstance(new TBPImperativeNull<REFERENCE>(), null);
		
		//First process all threads
		for(TBPThreadContainerNode<REFERENCE> thread: node.getThreads()){
			// Each thread and method visit starts its own frontier, so bodies are not chained to
			// one another.
			result.connectTransition(thread.visit(this));
		}
		
		for(TBPMethodDeclaration<REFERENCE> reaction: node.getReactions()){
			result.connectTransition(reaction.visit(this));
		}
		
		return result;
	}
	
	private LTSSpecification<REFERENCE> visitSpecificationInternal(TBPSpecification<REFERENCE> node) {
		LTSSpecification<REFERENCE> ltsSpecification = new LTSSpecification<REFERENCE>();
		
		//First process all threads
		for(TBPThreadContainerNode<REFERENCE> thread: node.getThreads()){
			// The casts require the LTS built for a thread container to be an LTSThread and the
			// one built for a method declaration to be an LTSMethod, or a ClassCastException is
			// thrown.
			ltsSpecification.addThread((LTSThread<REFERENCE>) thread.visit(this));
		}
		
		//Then process all methods
		for(TBPMethodDeclaration<REFERENCE> reaction: node.getReactions()){
			ltsSpecification.addMethod((LTSMethod<REFERENCE>) reaction.visit(this));
		}
				
		return ltsSpecification;
	}
	
}
