package org.evrinor.dalsavik.mosaic.pl.dd.core.dto.lookup;

/**
 * Definiert die möglichen Operationen zur Hinzunahme einer
 * Codelistendefinition
 * 
 */
public enum LookupOperationCodeListType {
	/**
	 * Hinzunahme eines Eintrags
	 */
	ADD_ITEM,
	/**
	 * es besteht kein besonderer Typ
	 */
	UNDEFINED, ;

}
