package org.dalsavik.ttp.dispatcher.common.services;

import java.util.HashMap;
import java.util.List;

import org.dalsavik.ttp.dispatcher.common.config.psn.PsnDomainTemplate;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;

/** general interface for connecting to the Psn Core. Since domain management is in PSN all input has to be an domain and a value */
public interface IPSNConnector {

	/**
	 * Get the pseudonym for a given value in a given domain
	 * 
	 * @param domain the domain of the given value
	 * @param value the value (i.e. identifier) to search
	 * @return the corresponding pseudonym, if existent
	 * @throws DispatcherException if no entry is found
	 */
	public String getPseudonymFor(String domain, String value) throws DispatcherException;

	/**
	 * Delete the entries entry for a given value in a given domain
	 * 
	 * @param domain the domain of the given value
	 * @param value the value (i.e. identifier) to search
	 * @throws DispatcherException if no entry is found or deletion failed
	 */
	public void deleteEntry(String domain, String value) throws DispatcherException;

	/** checks whether the given pair of value and domain exists in the PSN
	 * 
	 * @param domain
	 * @param value
	 * @return true if exists, false if not
	 * @throws DispatcherException */
	public boolean checkPSN(String domain, String value) throws DispatcherException;

	/**
	 * Get the value for a pseudonym + the domain
	 * 
	 * @param domain the domain of the given pseudonym
	 * @param pseudonym the pseudonym to search
	 * @return the corresponding value, if existent
	 * @throws DispatcherException
	 */
	public String getValueFor(String domain, String pseudonym) throws DispatcherException;

	/** Request an <b> existing </b> pseudonym for the given domain and value. If no corresponding pseudonym exists, the function will create the pseudonym and return the value<br>
	 * 
	 * The identifiers are the local identifiers in a domain, e.g. the PID in a CRM.
	 * 
	 * @param domain the domain of the given value
	 * @param identifier the value (i.e. identifier) to search
	 * @return the pseudonym (or null if none could be initialized)
	 * @throws DispatcherException if generic error occurred or connection failed */
	public abstract String getOrCreatePseudonymFor(String domain, String identifier) throws DispatcherException;

	/** Same like {@link #getOrCreatePseudonymFor(String, String)} but with template for new domains, it will automatically create new domain with params given in template
	 * @param identifier
	 * @param domainTemplate
	 * @return the persisted or created valid PSN
	 * @throws DispatcherException */
	public abstract String getOrCreatePseudonymFor(String identifier, PsnDomainTemplate domainTemplate) throws DispatcherException;

	/** InfoMethod, send a string to the PSN and returns all domains that are allowed for the app the string belongs to */
	public abstract List<String> getDomainByPrefix(String applicationname) throws DispatcherException;

	/** inserts the given value/pseudonym pairs into the given domain */
	public abstract void insertValuePsnPairs(HashMap<String, String> vals, String domain) throws DispatcherException;

	/** Creates a new domain in the PsnCore
	 * 
	 * @param name Name of the domain
	 * @param uc Name of uc2, must be existent in PSN
	 * @param sequence Name of sequence for psn generation
	 * @param targetseq Name of target sequence, can be empty, must be existent in PSN
	 * @param uc1 Name of uc1, must be existent in PSN
	 * @throws DispatcherException if domain creation failed, or not prvilideges for psn*/
	public void createDomain(String name, String sequence, String targetseq, String uc, String uc1) throws DispatcherException;

	/** Creates a new domain in the PsnCore. Non existent but needed uc2, uc1 and sequence, will be automatically created in the PSN
	 * @param template a psn domain template 
	 * @throws DispatcherException if domain creation failed, or has not privileges for psn generation*/
	public abstract void createDomain(PsnDomainTemplate template) throws DispatcherException;

	/** @param domain
	 * @return a list of pseudonyms for a domain
	 * @throws DispatcherException if failed */
	public abstract List<String> getPseudonymsForDomain(String domain) throws DispatcherException;
}
