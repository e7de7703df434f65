/*
 * Enumerates two operators, AND and OR, with no further behavior.
 */
package org.dalsavik.ttp.dispatcher.common;

public enum Operator {

	AND,
	
	OR;
	
}
