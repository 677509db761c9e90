/*
 * Stand-in for OpenXES, which no registry here serves: attribute key to attribute.
 */
package org.deckfour.xes.model;

import java.util.HashMap;

public class XAttributeMap extends HashMap<String, XAttribute> {
}
