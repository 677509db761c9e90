/*
 * Stand-in for OpenXES, which no registry here serves: an event and its attributes.
 */
package org.deckfour.xes.model;

public class XEvent {

	private XAttributeMap attributes = new XAttributeMap();

	public XAttributeMap getAttributes() {
		return attributes;
	}
}
