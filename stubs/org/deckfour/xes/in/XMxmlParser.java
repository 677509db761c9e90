/*
 * Stand-in for OpenXES, which no registry here serves: reads an MXML log with the JDK's XML parser.
 * Each ProcessInstance is a trace and each AuditTrailEntry an event, whose WorkflowModelElement
 * becomes concept:name and whose EventType becomes lifecycle:transition.
 */
package org.deckfour.xes.in;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMxmlParser {

	public List<XLog> parse(InputStream is) throws Exception {
		XLog log = new XLog();
		NodeList instances = XesXmlParser.parseRoot(is, "WorkflowLog").getElementsByTagName("ProcessInstance");
		for (int i = 0; i < instances.getLength(); i++) {
			XTrace trace = new XTrace();
			NodeList entries = ((Element) instances.item(i)).getElementsByTagName("AuditTrailEntry");
			for (int j = 0; j < entries.getLength(); j++) {
				Element entry = (Element) entries.item(j);
				XEvent event = new XEvent();
				// OpenXES also maps Timestamp and Originator; this stub keeps only these two.
				put(event, "concept:name", entry, "WorkflowModelElement");
				put(event, "lifecycle:transition", entry, "EventType");
				trace.add(event);
			}
			log.add(trace);
		}
		return Collections.singletonList(log);
	}

	private void put(XEvent event, String key, Element entry, String tag) {
		NodeList elements = entry.getElementsByTagName(tag);
		if (elements.getLength() > 0) {
			event.getAttributes().put(key, new XAttribute(elements.item(0).getTextContent().trim()));
		}
	}
}
