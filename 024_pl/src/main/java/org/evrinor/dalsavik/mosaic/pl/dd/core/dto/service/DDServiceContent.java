package org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service;

/**
 * Levels of element content a service fills, ranging from none, through attributes only, to full
 * cross-references.
 */
public enum DDServiceContent {
	/**
	 * Es werden keine Elemente inhaltlich gefüllt
	 */
	NONE,
	/**
	 * Element-Attribute werden geliefert
	 */
	ATTRIBUTES,
	/**
	 * Volle Unterstützung der Elementverweise innerhalb der Data-Dictionaries
	 */
	FULL,;

}
