/*
 * Contract for registering a string value under a group and key pair, and for reading it back
 * either as an alias object or as the plain value.
 */
package org.dalsavik.commons.alias;

import org.dalsavik.commons.alias.exception.DuplicatedEntryException;
import org.dalsavik.commons.alias.exception.ValueNotFoundException;
import org.dalsavik.commons.alias.model.Alias;

public interface IAliasService {
	Alias getAlias(String group, String key) throws ValueNotFoundException;
	String getValue(String group, String key) throws ValueNotFoundException;
	
	void addAlias(String group, String key, String value) throws DuplicatedEntryException;
}
