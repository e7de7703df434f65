/*
 * Checks how QueryConsentDTO groups answered policy queries by patient and combines them with AND
 * or OR. Patients are keyed by a map of idType and idString, which the patient helper rebuilds for
 * lookups. ask adds one PolicyQueryDTO per event policy and then sets the answer on it.
 */
package org.dalsavik.ttp.dispatcher.common.model.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dalsavik.ttp.dispatcher.common.Operator;
import org.dalsavik.ttp.dispatcher.common.model.Policy.PolicyStatus;
import org.dalsavik.ttp.dispatcher.common.model.PolicyKey;
import org.dalsavik.ttp.dispatcher.common.model.PolicyQuery;
import org.junit.jupiter.api.Test;

/**
 * Consent results per patient, with the event's policy queries shared by all patients as the
 * queryPolicies token builds them.
 */
class QueryConsentDTOTest {

	private static Map<String, String> patient(String idString) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("idType", "pid");
		m.put("idString", idString);
		return m;
	}

	private final QueryConsentDTO dto = new QueryConsentDTO();

	/**
	 * statuses needs one entry per policy in event, since index i pairs policy i with its answer.
	 */
	private void ask(String patientId, List<PolicyQuery> event, PolicyStatus... statuses) {
		for (int i = 0; i < event.size(); i++) {
			// Both patients wrap the same PolicyQuery objects, and the results below expect each
			// PolicyQueryDTO to keep its own status.
			PolicyQueryDTO q = new PolicyQueryDTO(event.get(i), patientId, "consentPsn");
			q.setIdType("pid");
			dto.addQuery(q);
			// as QueryConsentProcessor sets the answer
			q.getQuery().setStatus(statuses[i]);
		}
	}

	@Test
	void eachPatientGetsTheResultOfItsOwnPolicies() {
		List<PolicyQuery> event = Arrays.asList(new PolicyQuery(new PolicyKey("d", "P1"), "[1,2)"),
				new PolicyQuery(new PolicyKey("d", "P2"), ""));
		ask("A", event, PolicyStatus.TRUE, PolicyStatus.TRUE);
		ask("B", event, PolicyStatus.TRUE, PolicyStatus.FALSE);

		// A has TRUE, TRUE, so AND gives true. B has TRUE, FALSE, so AND gives false and OR gives
		// true. Patient C was never added and reads as not consented.
		Map<Map<String, String>, Boolean> and = dto.getConsentedByPatient(Operator.AND);
		assertEquals(2, and.size());
		assertTrue(and.get(patient("A")));
		assertFalse(and.get(patient("B")));
		assertTrue(dto.getConsentedByPatient(Operator.OR).get(patient("B")));

		assertTrue(dto.isPatientConsented("A", Operator.AND));
		assertFalse(dto.isPatientConsented("B", Operator.AND));
		assertFalse(dto.isPatientConsented("C", Operator.OR));
	}

	@Test
	void unansweredQueryCountsAsNotConsented() {
		// A query that was never given a status counts as not consented under both operators.
		// getPolicyId comes from the query's key.
		dto.addQuery(new PolicyQueryDTO(new PolicyQuery(new PolicyKey("d", "P1"), ""), "A", "consentPsn"));
		assertEquals("P1", dto.getQueries().get(0).getPolicyId());
		assertFalse(dto.isPatientConsented("A", Operator.AND));
		assertFalse(dto.isPatientConsented("A", Operator.OR));
	}
}
