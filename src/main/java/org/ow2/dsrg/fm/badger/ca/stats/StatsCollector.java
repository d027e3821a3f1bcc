package org.ow2.dsrg.fm.badger.ca.stats;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Stats collector.
 * 
 * 
 */
public interface StatsCollector {
    /**
     * Registers new value.
     * 
     * @param value
     *            value handler.
     * @return the value ID that can be used for inquiring the registered value.
     */
    int registerValue(final ValueHandler value);

    /**
     * Retrieves a value by <b id="value_id">value ID</b>.
     * 
     * @param id
     *            value ID.
     * @return the value handler or a fake value handler if the value ID is
     *         invalid.
     * @see #registerValue(ValueHandler)
     */
    ValueHandler getValue(final int id);

    /**
     * Retrieves a value by the value name string.
     * 
     * This is a heavy and slow invocation since it involves searching using
     * {@link HashMap}s.
     * 
     * @param name
     *            name of the value
     * @return value handler object.
     */
    ValueHandler getValue(final String name);

    /**
     * Appends the statistical information to the object tree.
     * 
     * @param xmlDoc
     *            XML document that will be used for creating the new XML
     *            content.
     * @param node
     *            node where the contents will be appended to.
     */
    void appendTo(final Document xmlDoc, final Node node);
}
