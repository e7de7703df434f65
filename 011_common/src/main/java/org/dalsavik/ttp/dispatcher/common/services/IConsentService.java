package org.dalsavik.ttp.dispatcher.common.services;

import java.util.List;

import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.TimeoutException;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.exception.ValueNotFoundException;
import org.dalsavik.ttp.dispatcher.common.model.Consent;
import org.dalsavik.ttp.dispatcher.common.model.PolicyQuery;
import org.dalsavik.ttp.dispatcher.common.model.dto.PolicyQueryDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.QueryConsentDTO;

/**
 * Overloads differ in failure handling. The QueryConsentDTO and event-based queries declare
 * TimeoutException for runs that exceed their time or step limit. The PolicyQueryDTO variants
 * declare no checked exceptions and return the same DTO extended with results.
 * checkIcForIdentifier ignores the policy config and treats any other version of the same policy
 * as invalid. The three-argument getTemplate takes domain, version, policy in that order, so
 * arguments passed positionally must follow it.
 */
public interface IConsentService {

	/** Return {@link PolicyQuery}s for  event
	 * @param event the requested event
	 * @return a list of requesting {@link PolicyQuery}
	 * @throws ValueNotFoundException if no {@link QueryConsentConfig} was found
	 * @throws IllegalArgumentException if domain or event are empty or null
	 * @throws DispatcherException error unmarshalling */
	public List<PolicyQuery> getPoliciesForEvent(String event) throws IllegalArgumentException, ValueNotFoundException, DispatcherException, ValidationException;

	/** queries the IC if needed and returns the consent query result
	 * @param request initial request
	 * @throws DispatcherException error unmarshalling
	 * @throws TimeoutException if the query request ran out of time or exceeded its allowed amount of steps */
	public QueryConsentDTO queryPolicies(QueryConsentDTO request) throws DispatcherException, TimeoutException, DispatcherException;
	
	/** queries the IC if needed and returns the consent query result
	 * @param event determine the required policies
	 * @param identifier the identifier of the patient to search for
	 * @param domain the policy domain of the identifier
	 * @throws ValueNotFoundException if no {@link QueryConsentConfig} was found
	 * @throws IllegalArgumentException if domain or event are empty or null
	 * @throws DispatcherException error unmarshalling
	 * @throws TimeoutException if the query request ran out of time or exceeded its allowed amount of steps */
	public QueryConsentDTO queryPoliciesByEventAndIdentifier(String event, String identifier, String domain) throws IllegalArgumentException, ValueNotFoundException, DispatcherException, TimeoutException, ValidationException;
	
	/** Check for a specific identifier in a specific domain if a specific policy and/or version was consented. <b>Policy config is ignored.</b>
	 * @param identifier identifier of the patient to search for
	 * @param domain policy domain and domain of the identifier
	 * @param policy the policy to search for
	 * @param version the version to seach for (another version with same policy is invalid)
	 * @param event determines the basis flow /main flow
	 * @throws ValueNotFoundException if no {@link QueryConsentConfig} was found
	 * @throws IllegalArgumentException if domain or event are empty or null
	 * @throws DispatcherException error unmarshalling
	 * @throws TimeoutException if the query request ran out of time or exceeded its allowed amount of steps */
	public QueryConsentDTO checkIcForIdentifier(String identifier, String domain, String policy, String version, String event) throws IllegalArgumentException, ValueNotFoundException, DispatcherException, TimeoutException, ValidationException;

	/** queries the MPI based on the identifier and returns the Ic PolicyQueryDTO results
	 * @param pqDto the request dto
	 * @return the completed DTO with the icResults*/
	public PolicyQueryDTO queryPolicies(PolicyQueryDTO pqDto);
	
	/** searches the person from the MPI to get all identifiers from the requested domain, then check IC for the policies in the DTO
	 * @param pqDto request DTO
	 * @param identifier the identifier need to tag the dto with the queried site an MPI id 
	 * @param domain the domain of the queried identifier
	 * @return the result dto (same that goes in, but extended with ICresult list)*/
	public PolicyQueryDTO queryPolicies(PolicyQueryDTO pqDto, String identifier, String domain);

	/** persists a consent in the ICM
	 * @throws TimeoutException 
	 * @throws DispatcherException */
	public void addConsent(Consent consent) throws DispatcherException, TimeoutException;

	/** Fetch an empty consent including the required STS objects
	 * @param domain or the template
	 * @param version or the policy of the template
	 * @param policy the policy of the template
	 * @return the consent template with the STS attachments
	 * @throws DispatcherException if an generic error occurs*/
	public abstract Consent getTemplate(String domain, String version, String policy) throws DispatcherException;

	/** Fetch an empty consent based on the latest version, only the policy has to match.
	 * @param domain or the template
	 * @param version or the policy of the template
	 * @return the consent template with the STS attachments
	 * @throws DispatcherException if an generic error occurs */
	public abstract Consent getTemplate(String domain, String version) throws DispatcherException;
}
