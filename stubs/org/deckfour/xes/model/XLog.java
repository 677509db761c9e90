/*
 * Stand-in for OpenXES, which no registry here serves: a log is a list of traces.
 */
package org.deckfour.xes.model;

import java.util.ArrayList;

/**
 * Carries no log attributes, unlike OpenXES.
 */
public class XLog extends ArrayList<XTrace> {
}
