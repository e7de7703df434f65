package org.evrinor.dalsavik.mosaic.pl.dd.core.dto.lookup;

/**
 * Definiert die möglichen Operationen zur Hinzunahme eines
 * Businessobjekt-Typs innerhalb eines Lookups
 * 
 */
public enum LookupOperationSetType {
	/**
	 * Es besteht kein besonderer Typ, Initialisierungswert
	 */
	SET,
	/**
	 * Vorhandene Businessobjekte werden um ein Level nach oben verschoben.
	 */
	SETUP,
	/**
	 * Vorhandene Businessobjekte werden um ein Level nach unten verschoben.
	 */
	SETDOWN;

}
