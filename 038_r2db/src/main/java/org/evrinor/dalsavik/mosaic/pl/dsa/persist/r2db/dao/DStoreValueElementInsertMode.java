package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao;

/**
 * Passed on each call to the value-element determine methods.
 */
public enum DStoreValueElementInsertMode {
	/** always write new data */
	ALWAYS, 
	/** update only if existing value and timestamp are the same */ 
	UPDATE_IF_SAME_VALUE_AND_TS, 
	/** update only if existing value are the same */
	UPDATE_IF_SAME_VALUE;
}
