package org.ow2.dsrg.fm.badger.translation;

import org.ow2.dsrg.fm.badger.reference.TranslationArchitecture;
import org.ow2.dsrg.fm.badger.reference.TranslationReference;
import org.ow2.dsrg.fm.tbplib.ltsa.LTSSpecification;
import org.ow2.dsrg.fm.tbplib.ltsa.Observer;
import org.ow2.dsrg.fm.tbplib.util.CodeWriter;

/**
 * Translates the LTS of a specification into the Java source of a BehaviorInterpreterImpl
 * subclass, of the same shape as the one BehaviorEncodingVisitor writes.
 */
public class BehaviorFromLTSEncodingVisitor {

    public BehaviorFromLTSEncodingVisitor(CodeWriter output, Observer[] provisions, TranslationArchitecture architecture) {
    }

    public boolean transformLTS(LTSSpecification<TranslationReference> lts, String className, String packageName) {
        throw new UnsupportedOperationException("Not implemented yet.");
    }
}
