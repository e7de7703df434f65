/*
 * Categories an element type can fall under, UNDEFINED among them.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model;

public enum ElementTypeCategory {
	DOMAIN, PROJECT, SOURCE, SOURCE_VERSION, ITEM_GROUP, ITEM, ITEM_VERSION, UNDEFINED
}
