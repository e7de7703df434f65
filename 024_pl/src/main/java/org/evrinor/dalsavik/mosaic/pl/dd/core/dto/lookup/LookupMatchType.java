package org.evrinor.dalsavik.mosaic.pl.dd.core.dto.lookup;

/**
 * Definiert verschiedene Typen von möglichen Lookup-Regeln
 *
 *
 */
public enum LookupMatchType {
	/**
	 * Schlüssel-Wert wird als regulärer Ausdruck interpretiert
	 */
	REGEXP,
	/**
	 * Schlüssel-Wert wird als exakt zu übereinstimmender Wert behandelt
	 */
	FIX;
}
