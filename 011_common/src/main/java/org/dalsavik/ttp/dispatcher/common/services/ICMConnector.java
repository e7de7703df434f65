package org.dalsavik.ttp.dispatcher.common.services;

import java.util.List;
import java.util.Set;

import org.dalsavik.ttp.dispatcher.common.config.QueryConsentConfig;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.model.Consent;
import org.dalsavik.ttp.dispatcher.common.model.SignerId;
import org.dalsavik.ttp.dispatcher.common.model.dto.PolicyQueryDTO;

/** general interface for connecting to the Informed Consent Service */
public interface ICMConnector {

	/** persists a consent in the ICM */
	public void addConsent(Consent consent) throws DispatcherException;

	/** Simple check if the ICM contains the consent
	 * 
	 * @param signerIds the signer ids for the patient
	 * @param identifier the identifier of the patient
	 * @param policy the policy that was consented
	 * @param considerExpiredAsValid if the consent should be treated as valid after its expiration
	 * @param considerRevokedAsValid if the consent should be treated as valid after its revocation
	 * @param strict if only the latest consent should be checked
	 * @return true, if the consent exists and is valid based in the requested and policy flags*/
	public boolean isConsented(Set<SignerId> signerIds, String identifier, String policy, boolean considerExpiredAsValid, boolean considerRevokedAsValid, boolean strict, boolean ignoreVersion) throws DispatcherException;

	/** Simple check if the ICM contains the consent
	 * 
	 * @param signerIds the signer ids for the patient
	 * @param identifier the identifier of the patient
	 * @param policy the policy that was consented
	 * @param version the version that was consented
	 * @param config the consent query config
	 * @return true, if the consent exists and is valid based in the requested and policy flags */
	public boolean isConsented(Set<SignerId> signerIds, String identifier, String version, String policy, QueryConsentConfig config) throws DispatcherException;
	
	/** Simple check if the ICM contains the consent
	 * @param signerIds the signer ids for the patient
	 * @param identifier the identifier of the patient
	 * @param policy the policy that was consented
	 * @param config the consent query config
	 * @return true, if the consent exists and is valid based in the requested and policy flags*/
	public boolean isConsented(Set<SignerId> signerIds, String identifier, String policy, QueryConsentConfig config) throws DispatcherException;

	/**
	 * Same as the three-argument getTemplate but without a scan. The argument order is policy,
	 * then version.
	 */
	public Consent getTemplate(String policy, String version) throws DispatcherException;

	/** Fetch an empty consent including the required STS objects 
	 * @param scan a scan that is required in the consent
	 * @param policy or the template
	 * @param version of the policy of the template
	 * @return the consent template with the STS attachments
	 * @throws DispatcherException if an generic error occurs*/
	public Consent getTemplate(String policy, String version, String scan) throws DispatcherException;
	
	/** Simple check if the ICM contains the consent
	 * @param identifier the identifier of the patient
	 * @param signerIds the signer ids for the patient
	 * @return true, if the consent exists and is valid*/
	public boolean checkConsentExists(String identifier, Set<SignerId> signerIds) throws DispatcherException;
	
	/** Simple check if the ICM contains the consent
	 * @param identifier the identifier of the patient
	 * @param signerIds the signer ids for the patient
	 * @param policy the policy that was consented
	 * @return true, if the consent exists and is valid*/
	public boolean checkConsentExists(String identifier, Set<SignerId> signerIds, String policy) throws DispatcherException;

	/** 
	 * Fetches all the consents for a given patient identified by identifier and the signer_ids
	 * The returned consents won't have their STS extracted and their xml data will be null
	 * */ 
	public List<Consent> getAllConsentsForPerson(String identifier, Set<SignerId> signerIds)  throws DispatcherException;

	/** validates a consent
	 * @param consent the consent to validate
	 * @param strict if only the latest version should be checked*/
	public Consent validateConsent(Consent consent, boolean strict) throws DispatcherException;
	
	/** adds scan to database */
	public void addScanToConsent(Consent con) throws DispatcherException;
	
	/** queries the ICM for a existing consent (see isConsented method for details) and returns additional data*/
	public boolean isConsented(PolicyQueryDTO pqDto, QueryConsentConfig con) throws DispatcherException;
}
