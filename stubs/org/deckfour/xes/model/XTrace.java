/*
 * Stand-in for OpenXES, which no registry here serves: a trace is a list of events.
 */
package org.deckfour.xes.model;

import java.util.ArrayList;

/**
 * Carries no trace attributes, unlike OpenXES.
 */
public class XTrace extends ArrayList<XEvent> {
}
