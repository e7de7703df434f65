package org.dalsavik.ttp.dispatcher.common.services;

import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.model.Consent;

/**
 * Both lookups return null when the consent does not exist, so callers must check for null.
 * DispatcherException covers other failures.
 */
public interface IConsentCreator {
	
	/** Fetches the latest consent for a patient with a given domain, if the consent doesn't exist it return null. Automatically get the latest consent version */
	public abstract Consent getLatestConsentForDomain(String domain, String identifier) throws DispatcherException;
	
	/** Fetches the given consent, if the consent doesn't exist return null. */
	public abstract Consent getConsent(String domain, String identifier, String consentVersion) throws DispatcherException;
}
