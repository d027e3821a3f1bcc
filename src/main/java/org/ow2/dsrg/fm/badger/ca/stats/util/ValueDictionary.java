package org.ow2.dsrg.fm.badger.ca.stats.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.ow2.dsrg.fm.badger.ca.stats.StatsCollector;
import org.ow2.dsrg.fm.badger.ca.stats.ValueHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Dictionary of values.
 * 
 */
public class ValueDictionary implements StatsCollector {

    /** Value handlers. */
    private ArrayList<ValueHandler> handlers = new ArrayList<ValueHandler>();

    /** Mapping of value names to their IDs. */
    private Map<String, Integer> nameMap = new HashMap<String, Integer>();

    /**
     * Fake value handler.
     */
    private ValueHandler fakeValueHandler = new ValueHandler() {
        // The fake handler stands in for null registrations and invalid lookups. Its name is "",
        // it ignores updates and it appends nothing.
        public void appendTo(final Document xmlDoc, final Node node) {
        }

        public String getName() {
            return "";
        }

        public void adjustValue(final long update) {
        }

        @Override
        public String toString() {
            return "";
        }
    };

    /**
     * The returned ID is the index of the first handler registered under that name. A duplicate
     * name still appends its handler to the list. For example, registering "a", "b" and then "a"
     * returns 0, 1 and 0, with three handlers listed; getValue(2) returns the second "a".
     */
    public int registerValue(final ValueHandler value) {
        // Trick for null values.
        ValueHandler valueHandler = (value != null) ? value : fakeValueHandler;

        // What ID to assign?
        int id;
        Integer oldId = nameMap.get(valueHandler.getName());
        if (oldId == null) {
            // The list size before the add below equals the new handler's index after it.
            id = handlers.size();
            nameMap.put(valueHandler.getName(), id);
        } else {
            id = oldId;
        }

        // Add the value.
        handlers.add(valueHandler);
        return id;
    }

    public ValueHandler getValue(final int id) {
        // Out-of-range IDs, including negative ones, return the fake handler instead of throwing.
        if (id >= 0 && id < handlers.size()) {
            return handlers.get(id);
        } else {
            // We have to return something so it's going to be the fake value.
            return fakeValueHandler;
        }
    }

    public ValueHandler getValue(final String name) {
        Integer i = null;
        if (name != null) {
            i = nameMap.get(name);
        }
        // A null or unknown name maps to -1 and so yields the fake handler.
        return getValue((i != null) ? i : -1);
    }

    @Override
    public String toString() {
        // Generate it using the method for xml content appendment.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String result;
        try {
            // Any failure while writing becomes a descriptive string, so toString never throws.
            writeTo(baos);
            // The bytes are decoded with the platform default charset.
            result = baos.toString();
        } catch (Exception exception) {
            // Return also useful information.
            result =
                    String.format(
                            "Exception %s with message \"%s\" occured during converision to string.",
                            exception.getClass().toString(), exception.getMessage());
        }
        return result;
    }

    public void appendTo(final Document xmlDoc, final Node node) {
        Element stats = xmlDoc.createElement("stats");
        node.appendChild(stats);

        // Output follows registration order, duplicates included; fake handlers contribute
        // nothing.
        for (ValueHandler v : this.handlers) {
            v.appendTo(xmlDoc, stats);
        }
    }

    /**
     * Method for writing the statistics to stream. The output is an XML document.
     * 
     * @param stream
     *            the output stream.
     * @throws IOException
     *             thrown if the statistics cannot be converted into an XML document.
     */
    public void writeTo(final OutputStream stream) throws IOException {
        try {
            // Prepare a document builder.
            DocumentBuilder builder =
                    DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document xmlDoc = builder.newDocument();
            xmlDoc.setXmlStandalone(true);

            // Build the document with the statistics.
            this.appendTo(xmlDoc, xmlDoc);

            // Setup a transormer.
            Transformer transformer =
                    TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // This property key is understood by the JDK's built-in transformer; other
            // transformers may ignore it.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
                    "2");

            // Generate it.
            transformer
                    .transform(new DOMSource(xmlDoc), new StreamResult(stream));
        } catch (TransformerException transformerException) {
            // Well it can't be written to stream if it is not possible with this
            // method.
            throw new IOException("Can write ValueDictionary to stream.",
                    transformerException);
        } catch (ParserConfigurationException parserException) {
            // Both transform and parser-configuration failures are rethrown as IOException with
            // the cause kept.
            throw new IOException("Can not create document for ValueDictionary.",
                    parserException);
        }

    }
}
