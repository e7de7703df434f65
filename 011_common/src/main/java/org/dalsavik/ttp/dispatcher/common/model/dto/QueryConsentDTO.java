/*
 * Collects policy query results and folds their statuses into consent verdicts, either for every
 * patient at once or for one patient id. A query counts as consented only when its status equals
 * Policy.PolicyStatus.TRUE. Results are combined with AND when the operator is Operator.AND, and
 * with OR for any other operator, including null. The constructor creates the queries list, and
 * getQueries hands out that same list, so callers fill it directly.
 */
package org.dalsavik.ttp.dispatcher.common.model.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dalsavik.ttp.dispatcher.common.Operator;
import org.dalsavik.ttp.dispatcher.common.model.Policy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * a dto holding a list of {@linkplain PolicyQueryDTO}
 * 
 *
 */
public class QueryConsentDTO implements Serializable
{

	private static final long serialVersionUID = -3399103882782187437L;
	private List<PolicyQueryDTO> queries;
	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * is consented by operator
	 * 
	 * @param op
	 * @return consent result per patient, keyed by idType and idString
	 */
	public Map<Map<String, String>, Boolean> getConsentedByPatient(Operator op)
	{
		// Keys are two-entry maps of idType and idString; HashMap compares keys by content, so
		// queries with the same pair share one entry.
		Map<Map<String, String>, Boolean> map = new HashMap<Map<String, String>, Boolean>();
		Map<String, String> patMap;
		for (PolicyQueryDTO dto : queries)
		{
			patMap = new HashMap<String, String>();
			patMap.put("idType", dto.getIdType());
			patMap.put("idString", dto.getSystemPatientId());
			if (map.containsKey(patMap) == false)
			{
				// The first query for a patient seeds the entry with its own status and is then
				// combined with itself below, which leaves the value unchanged. For example, with
				// AND and statuses TRUE then FALSE: true, then true, then false.
				map.put(patMap, dto.getQuery().getStatus().equals(Policy.PolicyStatus.TRUE)); // intialize hash
			}
			Boolean result = map.get(patMap);
			if (Operator.AND.equals(op))
			{
				logger.debug("operating last consentedResult '{}' AND Result '{}' of '{}'", result, dto.getQuery().getStatus(),
						dto.getQuery().getKey().getPolicyId());
				result = result && dto.getQuery().getStatus().equals(Policy.PolicyStatus.TRUE);
			}
			else
			{
				logger.debug("operating last consentedResult '{}' OR Result '{}' of '{}'", result, dto.getQuery().getStatus(), dto.getQuery()
						.getKey().getPolicyId());
				result = result || dto.getQuery().getStatus().equals(Policy.PolicyStatus.TRUE);
			}
			map.put(patMap, result);
		}
		return map;
	}

	/**
	 * is consented by patient
	 * 
	 * @param patId
	 * @param op
	 * @return the combined consent result, false if the patient id was not found
	 */
	public Boolean isPatientConsented(String patId, Operator op)
	{
		// The start value is the identity for the operator: true for AND and false for OR. Queries
		// for this patient then fold onto it.
		Boolean result = Operator.AND.equals(op);
		Boolean foundId = false;
		for (PolicyQueryDTO dto : queries)
		{
			// This method matches on getPatientId, while getConsentedByPatient keys on
			// getSystemPatientId.
			if (dto.getPatientId().equals(patId))
			{
				foundId = true;
				if (Operator.AND.equals(op))
				{
					logger.debug("operating last consentedResult '{}' AND Result '{}' of '{}'", result, dto.getQuery().getStatus(),
							dto.getQuery().getKey().getPolicyId());
					result &= dto.getQuery().getStatus().equals(Policy.PolicyStatus.TRUE);
				}
				else
				{
					logger.debug("operating last consentedResult '{}' OR Result '{}' of '{}'", result, dto.getQuery().getStatus(), dto.getQuery()
							.getKey().getPolicyId());
					result |= dto.getQuery().getStatus().equals(Policy.PolicyStatus.TRUE);
				}
			}
		}
		if (foundId)
		{
			return result;
		}
		else
		{
			logger.warn("No id found in results for Id '{}'", patId);
			// An id with no matching query yields false for either operator, the same answer as a
			// declined consent.
			return false;
		}
	}

	public QueryConsentDTO()
	{
		queries = new ArrayList<PolicyQueryDTO>();
	}

	public void addQuery(PolicyQueryDTO pq)
	{
		queries.add(pq);
	}

	public List<PolicyQueryDTO> getQueries()
	{
		return queries;
	}

}
