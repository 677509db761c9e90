/*
 * Stand-in for OpenXES, which no registry here serves: reads an XES log with the JDK's XML parser,
 * keeping the attributes (key and value) written directly in each event.
 */
package org.deckfour.xes.in;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XesXmlParser {

	public List<XLog> parse(InputStream is) throws Exception {
		XLog log = new XLog();
		NodeList traces = parseRoot(is, "log").getElementsByTagName("trace");
		for (int i = 0; i < traces.getLength(); i++) {
			XTrace trace = new XTrace();
			NodeList events = ((Element) traces.item(i)).getElementsByTagName("event");
			for (int j = 0; j < events.getLength(); j++) {
				XEvent event = new XEvent();
				for (Node n = events.item(j).getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element && ((Element) n).hasAttribute("key")) {
						Element attribute = (Element) n;
						// Values stay strings here, unlike OpenXES, which builds typed attributes
						// such as dates and numbers.
						event.getAttributes().put(attribute.getAttribute("key"), new XAttribute(attribute.getAttribute("value")));
					}
				}
				trace.add(event);
			}
			log.add(trace);
		}
		return Collections.singletonList(log);
	}

	/**
	 * Parses the document and returns its root, which must carry the given name.
	 */
	static Element parseRoot(InputStream is, String rootName) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
		if (!root.getTagName().equals(rootName)) {
			throw new Exception("Not a log: the root element is " + root.getTagName() + ", not " + rootName);
		}
		return root;
	}
}
