/*
 * The three code list kinds, stored by constant name.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model;

public enum CodeListType {
	CLOSED, OPEN, UNDEFINED
}
