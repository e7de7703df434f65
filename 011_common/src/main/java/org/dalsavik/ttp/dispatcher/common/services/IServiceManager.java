package org.dalsavik.ttp.dispatcher.common.services;

import java.util.Hashtable;

import org.dalsavik.ttp.dispatcher.common.util.IPolicyVersionConverter;

/** interface for the service manager */
public interface IServiceManager {
	/** Looks up given JNDI Key via a lookup name and other context properties. valid context properties are:<br> 
	 * //http://docs.oracle.com/javase/7/docs/api/constant-values.html#javax.naming.INITIAL_CONTEXT_FACTORY<br> 
	 * @param lookupName
	 * @param propertyKey
	 * @param propertyValue
	 * @throws Exception if error occurred */
	public Object lookupJNDI(String lookupName, String propertyKey, String propertyValue) throws Exception;

	/**
	 * Takes a full environment table instead of a single property key and value.
	 */
	public Object lookupJNDI(String lookupName, Hashtable<String, Object> env) throws Exception;

	/**
	 * Lookup without any extra context properties.
	 */
	public Object lookupJNDI(String lookupName) throws Exception;

	/** @return the IPolicyVersionConverter Object ready to use */
	public IPolicyVersionConverter getPolicyVersionConverter();
}
