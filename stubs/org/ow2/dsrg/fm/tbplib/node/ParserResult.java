/* Stand-in for the missing tbplib library, written from its callers in this project. */
package org.ow2.dsrg.fm.tbplib.node;

import java.util.Map;

import org.ow2.dsrg.fm.tbplib.reference.EnumerationType;

/** A parsed file: its specification and the enumeration types it declares. */
public class ParserResult {
    private final TBPSpecification<String> specification;
    private final Map<String, EnumerationType> types;

    public ParserResult(TBPSpecification<String> specification, Map<String, EnumerationType> types) {
        this.specification = specification;
        this.types = types;
    }

    public TBPSpecification<String> getSpecification() {
        return specification;
    }

    public Map<String, EnumerationType> getTypes() {
        return types;
    }
}
