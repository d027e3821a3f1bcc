package org.ow2.dsrg.fm.badger.ca.stats.util;

import org.ow2.dsrg.fm.badger.ca.stats.ValueHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Value handler for counters.
 * 
 */
public class CounterValueHandler extends AbstractValueHandler implements ValueHandler {

    private boolean initialized = false;

    private long value = 0;

    /**
     * Constructor.
     * 
     * @param name
     *            name of the counter.
     */
    public CounterValueHandler(final String name) {
        super(name);
    }

    /**
     * Constructor.
     * 
     * @param name
     *            name of the value.
     * @param initialValue
     *            initial value of the counter.
     */
    public CounterValueHandler(final String name, final long initialValue) {
        // A counter given an initial value reports that value even if adjustValue is never called.
        this(name);
        value = initialValue;
        initialized = true;
    }

    /**
     * Each update replaces the stored value rather than adding to it, so the last update wins.
     */
    public void adjustValue(final long update) {
        initialized = true;
        value = update;
    }

    @Override
    protected void appendValueTo(final Document xmlDoc, final Element valueElement) {
        // An unset counter gets no text content and carries the attribute exactly as spelled
        // below.
        if (this.initialized) {
            valueElement.setTextContent(Long.toString(value));
        } else {
            /*
             * Add an arribute which indicates that the counter value hasn't been
             * initialized
             */
            valueElement.setAttribute("initialized", "false");
        }
    }

}
