package org.dalsavik.ttp.dispatcher.common.services;

import java.util.List;

import org.dalsavik.ttp.dispatcher.common.config.DispatcherConfig;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.ConfigEntry;

/** interface can be used to inject a configuration service into the Dispatcher ejb */
public interface IConfigManager {

	/** Get one value of the key
	 * 
	 * @param key
	 * @return the value or null if key not found */
	public String get(String key);

	/** Inserts a key and a value in database. If key already exists old value will be overwritten
	 * 
	 * @param key
	 * @param value
	 * @return true if success */
	public boolean insert(String key, String value);

	/** Updates a key entry with the value
	 * 
	 * @param conEntr */
	public void update(ConfigEntry conEntr);

	/** Changes entry state from active to inactive , does not delete.
	 * 
	 * @param o */
	public void deactivate(ConfigEntry o);

	/** will delete a entry term cascade
	 * 
	 * @param o */
	public void delete(ConfigEntry o);

	/** @return returns a list all entries */
	public List<ConfigEntry> getAllEntries();

	// config functions
	/** get configuration as the class stored under the key */
	public <T> T getXmlSerializedConfig(String key) throws ValidationException;

	/**
	 * Unlike getXmlSerializedConfig, this declares no checked exception, so callers get no
	 * ValidationException to handle here.
	 */
	public DispatcherConfig getDispatcherConfig();
}
