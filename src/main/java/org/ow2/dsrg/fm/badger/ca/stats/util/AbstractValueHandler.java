package org.ow2.dsrg.fm.badger.ca.stats.util;

import org.ow2.dsrg.fm.badger.ca.stats.ValueHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Abstract value handler.
 * 
 */
public abstract class AbstractValueHandler implements ValueHandler {

    private String name;

    /**
     * Constructor.
     * 
     * @param name
     *            non-null name of the value.
     */
    public AbstractValueHandler(final String name) {
        // The assertion runs after the assignment and only when assertions are enabled. The name
        // goes into every appended "value" element's name attribute.
        this.name = name;
        assert name != null;
    }

    public String getName() {
        return name;
    }

    /**
     * The value element is attached to the node before the subclass fills it. Its type attribute
     * records the runtime subclass.
     */
    public void appendTo(final Document xmlDoc, final Node node) {
        Element valueElement = xmlDoc.createElement("value");
        valueElement.setAttribute("name", getName());
        valueElement.setAttribute("type", getClass().getName());
        node.appendChild(valueElement);

        appendValueTo(xmlDoc, valueElement);
    }

    /**
     * Abstract method for appending the value representation to the XML document.
     * 
     * @param xmlDoc
     *            document that will be used to create new elements.
     * @param valueElement
     *            the "parent" element for internal elements.
     */
    protected abstract void
            appendValueTo(final Document xmlDoc, final Element valueElement);
}
