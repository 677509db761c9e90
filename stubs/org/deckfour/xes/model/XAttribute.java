/*
 * Stand-in for OpenXES, which no registry here serves: an attribute whose toString() is its value.
 */
package org.deckfour.xes.model;

/**
 * Holds no key, unlike OpenXES attributes.
 */
public class XAttribute {

	private String value;

	public XAttribute(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
