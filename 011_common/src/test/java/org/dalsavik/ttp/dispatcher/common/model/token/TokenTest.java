/*
 * Checks the validate rules of several token types and what createDTO puts into the token's
 * DispatcherDto. Tokens are first registered in a DispatcherSession with source system "sys", and
 * the test expects createDTO to carry that source into the DTO. Required fields are set one at a
 * time, and validate is expected to pass only once the last one is set.
 */
package org.dalsavik.ttp.dispatcher.common.model.token;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.ErrorCode;
import org.dalsavik.ttp.dispatcher.common.model.DispatcherSession;
import org.dalsavik.ttp.dispatcher.common.model.PolicyKey;
import org.dalsavik.ttp.dispatcher.common.model.PolicyQuery;
import org.dalsavik.ttp.dispatcher.common.model.dto.DTOStatus;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto.DtoType;
import org.dalsavik.ttp.dispatcher.common.model.dto.MpiDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.PolicyQueryDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.QueryConsentDTO;
import org.junit.jupiter.api.Test;

/**
 * Validation and DTO building of the tokens.
 */
class TokenTest {

	/**
	 * Registers the token in a fresh session with source system "sys" and returns the same token,
	 * so a call can be chained onto it.
	 */
	private static <T extends Token> T inSession(T token) {
		DispatcherSession s = new DispatcherSession();
		s.setSourceSystem("sys");
		s.addOrUpdateToken(token);
		return token;
	}

	@Test
	void requestPsnTokenNeedsStudyEventReasonAndValidRequests() throws Exception {
		// Built as an empty anonymous subclass. Study id, name and event alone do not validate; a
		// reason is also needed.
		RequestPsnToken t = new RequestPsnToken() {
			private static final long serialVersionUID = 1L;
		};
		t.setStudyId("S1");
		t.setStudyName("Study");
		t.setEvent("visit");
		assertFalse(t.validate());
		t.setReason("r");
		assertTrue(t.validate());

		// PsnRequest is an inner class, so it is created through the token instance.
		RequestPsnToken.PsnRequest r = t.new PsnRequest();
		r.setSourceDomain("pid");
		r.setTargetDomain("study.psn");
		t.getQueries().add(r);
		// while init is set, the requests are not checked
		assertTrue(t.validate());
		// With init false, a request without a source id fails validation, and setting "4711"
		// makes it pass.
		t.setInit(false);
		assertFalse(t.validate());
		r.setSourceId("4711");
		assertTrue(t.validate());

		// createDTO is expected to add separate objects for the forward and reverse hierarchical
		// PSN DTOs.
		inSession(t).createDTO();
		assertEquals("sys", t.getDispatcherDto().getSource());
		assertNotSame(t.getDispatcherDto().getDTO(DtoType.HIERARCHICAL_PSN), t.getDispatcherDto().getDTO(DtoType.HIERARCHICAL_PSN_REVERSE));
	}

	@Test
	void patientTokensNeedStudyLocationAndRedirect() throws Exception {
		AddPatientToken add = new AddPatientToken();
		EditPatientToken edit = new EditPatientToken();
		add.setStudyId("S1");
		add.setStudyName("Study");
		add.setLocationId("L1");
		add.setLocationName("Loc");
		edit.setStudyId("S1");
		edit.setStudyName("Study");
		edit.setLocationId("L1");
		edit.setLocationName("Loc");
		// Study and location alone are not enough for either token; both also need a redirect.
		assertFalse(add.validate());
		assertFalse(edit.validate());
		add.setRedirect("http://localhost/back");
		edit.setRedirect("http://localhost/back");
		assertTrue(add.validate());
		assertTrue(edit.validate());
	}

	@Test
	void createDtoStartsFromAClearStateWithAMpiRequest() throws Exception {
		AddPatientToken t = inSession(new AddPatientToken());
		// An error that sets the status is added before createDTO. Afterwards there are no errors
		// and the status is OK, so createDTO is expected to start from a cleared DispatcherDto.
		t.getDispatcherDto().addError(ErrorCode.DISPATCHER_ERROR, new DispatcherException("old"), true);
		t.createDTO();
		assertFalse(t.getDispatcherDto().getErrorContainer().hasErrors());
		assertEquals(DTOStatus.OK, t.getDispatcherDto().getStatus());
		assertEquals("addPatient", t.getDispatcherDto().getAction());
		MpiDTO mpi = t.getRequestMpiDto();
		assertTrue(mpi.isPersist());
	}

	@Test
	void queryPoliciesTokenHandsOnItsQueries() throws Exception {
		// The query added to the token should reach the QUERY_CONSENT DTO unchanged.
		QueryPoliciesToken t = inSession(new QueryPoliciesToken(null));
		t.getQueries().add(new PolicyQueryDTO(new PolicyQuery(new PolicyKey("d", "P1"), ""), "A", "consentPsn"));
		assertTrue(t.validate());
		t.createDTO();
		QueryConsentDTO q = t.getDTO(DtoType.QUERY_CONSENT);
		assertEquals(1, q.getQueries().size());
		assertEquals("A", q.getQueries().get(0).getSystemPatientId());
	}
}
