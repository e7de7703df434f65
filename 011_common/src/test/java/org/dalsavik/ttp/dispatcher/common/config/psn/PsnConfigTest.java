/*
 * Deserialises a dispatcher config from an inline XML string with XmlSerializer's reader and
 * checks the PSN sequences that PsnConfig builds from its workflows and domain mappings. It also
 * checks the policy queries of one event. The "consent" workflow maps source "pid" to target
 * "cm.psn" under id "S1-pid" and returns the last pseudonym. The "chain" workflow maps "pheno" to
 * "site" under id "m2" and returns the previous original value. Each test builds a SequencePsnDTO
 * by mapping id and inspects its steps by index. One test builds a PsnConfig by hand to check that
 * two calls sharing one template keep separate target domains.
 */
package org.dalsavik.ttp.dispatcher.common.config.psn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.dalsavik.ttp.dispatcher.common.config.DispatcherConfig;
import org.dalsavik.ttp.dispatcher.common.model.Policy;
import org.dalsavik.ttp.dispatcher.common.model.PolicyQuery;
import org.dalsavik.ttp.dispatcher.common.model.dto.DomainValue;
import org.dalsavik.ttp.dispatcher.common.model.dto.PsnAction;
import org.dalsavik.ttp.dispatcher.common.model.dto.PsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SequencePsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SourceValue;
import org.dalsavik.ttp.dispatcher.common.utils.XmlSerializer;
import org.junit.jupiter.api.Test;

/**
 * The PSN sequences the config's workflows build, read from config XML as ConfigManager reads it.
 */
class PsnConfigTest {

	/**
	 * Element names in this XML are fully qualified class names, so each such tag is built as P
	 * followed by the rest of the class name.
	 */
	private static final String P = "org.dalsavik.ttp.dispatcher.common.config.";
	/**
	 * The "chain" steps are keyed 5 and 9, and the second test expects them as indexes 0 and 1. No
	 * domain templates are defined. The "visit" event has one policy query with key domain
	 * "policyDomain", id "P1" and range "[1.0,2.0)".
	 */
	private static final String CONFIG = "<" + P + "DispatcherConfig><psnConfig><psnWorkflows>"
			+ workflow("consent", "<entry><int>0</int><" + P + "psn.PsnWorkflowStep><action>GET_OR_GENERATE</action><domain>target</domain>"
					+ "<sourceValue>ORIGINAL_VALUE</sourceValue></" + P + "psn.PsnWorkflowStep></entry>", "pid", "cm.psn", "S1-pid", "LAST_PSN")
			+ workflow("chain", "<entry><int>5</int><" + P + "psn.PsnWorkflowStep><action>RESOLVE</action><domain>pheno</domain>"
					+ "<sourceValue>PSN</sourceValue></" + P + "psn.PsnWorkflowStep></entry>"
					+ "<entry><int>9</int><" + P + "psn.PsnWorkflowStep><action>GET</action><domain>parent</domain>"
					+ "<prefixRegex>^([a-zA-Z0-9]*_{1}).*</prefixRegex><sourceValue>PREVIOUS_ORIGINAL_VALUE</sourceValue></" + P
					+ "psn.PsnWorkflowStep></entry>", "pheno", "site", "m2", "PREVIOUS_ORIGINAL_VALUE")
			+ "</psnWorkflows><domainTemplates/></psnConfig><eventConfig><events><entry><string>visit</string><" + P
			+ "common.DispatcherEvent><name>visit</name><psnQueryConfig/><policyQueries><" + P + "cm.PolicyQueryConfigItem>"
			+ "<key><domain>policyDomain</domain><policyId>P1</policyId></key><versionRange>[1.0,2.0)</versionRange></" + P
			+ "cm.PolicyQueryConfigItem></policyQueries></" + P + "common.DispatcherEvent></entry></events></eventConfig></" + P
			+ "DispatcherConfig>";

	/**
	 * Builds one workflow map entry: the name as key, the given steps XML, exactly one domain
	 * mapping (source, target, id) and the returnValue setting.
	 */
	private static String workflow(String name, String steps, String source, String target, String id, String returnValue) {
		return "<entry><string>" + name + "</string><" + P + "psn.PsnWorkflowConfig><steps>" + steps + "</steps><mappings><" + P
				+ "psn.PsnDomainMapping><sourceDomain>" + source + "</sourceDomain><targetDomain>" + target + "</targetDomain><id>" + id
				+ "</id></" + P + "psn.PsnDomainMapping></mappings><returnValue>" + returnValue + "</returnValue></" + P
				+ "psn.PsnWorkflowConfig></entry>";
	}

	/**
	 * JUnit creates a new test instance for each test method, so every test reads a freshly parsed
	 * config.
	 */
	private final DispatcherConfig config = (DispatcherConfig) XmlSerializer.getReader().fromXML(CONFIG);

	@Test
	void consentWorkflowStartsWithTheIdAndReturnsTheLastPsn() throws Exception {
		// "4711" is the input value, and the only step reads ORIGINAL_VALUE, so "4711" becomes its
		// origValue.
		SequencePsnDTO dto = config.getPsnConfig().createDTOWithWorkflowId("S1-pid", "consent", "4711");
		PsnDTO step = dto.getPSN(0);
		// The step XML names domain "target", and the test expects the mapping's target domain
		// "cm.psn" in its place.
		assertEquals("cm.psn", step.getDomain());
		assertEquals(DomainValue.PREDEFINED, step.getDomainValue());
		assertEquals(PsnAction.GET_OR_GENERATE, step.getAction());
		assertEquals("4711", step.getOrigValue());
		// With LAST_PSN the return value is the pseudonym of the last step, which here is the only
		// step, so setting it to "CM123" changes getReturnValue.
		step.setPsn("CM123");
		assertEquals("CM123", dto.getReturnValue());
	}

	@Test
	void literalAndParentStepsAreRenumberedAndFindTheDomainPrefix() throws Exception {
		// A null workflow name with id "m2" still reaches the "chain" workflow through its
		// mapping. The first step reads PSN, so "PH_1" lands in psn rather than origValue.
		SequencePsnDTO dto = config.getPsnConfig().createDTOWithWorkflowId("m2", null, "PH_1");
		assertEquals(2, dto.getDomainPSNs().size());
		PsnDTO literal = dto.getPSN(0);
		assertEquals("pheno", literal.getDomain());
		// a step naming its domain literally is taken as given by SequencePsnProcessor
		assertEquals(DomainValue.PREDEFINED, literal.getDomainValue());
		assertEquals("PH_1", literal.getPsn());
		PsnDTO parent = dto.getPSN(1);
		// The second step has a prefixRegex, and the test expects its domain to be marked
		// FROM_PSN_PREFIX. Group 1 of ^([a-zA-Z0-9]*_{1}).* on "va_614828972" gives "va_".
		assertEquals(DomainValue.FROM_PSN_PREFIX, parent.getDomainValue());
		assertEquals("va_", parent.getDomainPrefix("va_614828972"));
		// The one-argument call stored its result, so the no-argument getter returns the same
		// "va_".
		assertEquals("va_", parent.getDomainPrefix());
		// With no underscore the regex finds no match, so the result is null, and null is also
		// what gets stored.
		assertNull(parent.getDomainPrefix("614828972"));

		// PREVIOUS_ORIGINAL_VALUE picks the original value of the step before the last, so
		// "va_614828972" wins over the last step's "x".
		literal.setOrigValue("va_614828972");
		parent.setOrigValue("x");
		assertEquals("va_614828972", dto.getReturnValue());
	}

	@Test
	void eachNewDomainStepKeepsItsOwnTargetDomain() {
		PsnConfig psnConfig = new PsnConfig();
		PsnWorkflowConfig workflow = new PsnWorkflowConfig();
		// The single step at key 0 uses PsnWorkflowStep.newDomain as its domain, so its real
		// domain has to come from the template.
		workflow.getSteps().put(0, new PsnWorkflowStep(PsnAction.GET_OR_GENERATE, PsnWorkflowStep.newDomain, null, SourceValue.ORIGINAL_VALUE));
		psnConfig.addWorkflowConfig("create", workflow);
		PsnQueryConfig query = new PsnQueryConfig();
		query.setPsnWorkflow("create");
		query.setTemplate(new PsnDomainTemplate("0123456789", null, null, null));
		// Both calls share one query config and one template but pass different targets, "site1"
		// and "site2". The assertions fail if the second target ends up in the first DTO's
		// template.
		SequencePsnDTO first = psnConfig.createDTO(query, "src", "site1", "4711");
		SequencePsnDTO second = psnConfig.createDTO(query, "src", "site2", "4712");
		assertEquals("site1", first.getPSN(0).getDomainTemplate().getDomainName(false));
		assertEquals("site2", second.getPSN(0).getDomainTemplate().getDomainName(false));
	}

	@Test
	void unknownMappingIdIsRefused() {
		// "nope" matches no mapping id. "m2" exists but belongs to "chain", so asking for it with
		// workflow "consent" is also refused.
		assertThrows(IllegalArgumentException.class, () -> config.getPsnConfig().createDTOWithWorkflowId("nope", null, "1"));
		assertThrows(IllegalArgumentException.class, () -> config.getPsnConfig().createDTOWithWorkflowId("m2", "consent", "1"));
	}

	@Test
	void eventPolicyQueryComesFromTheKeyInTheXml() {
		// The PolicyQuery is built from the key element in the XML. Its status is UNKNOWN because
		// consent has not been asked yet.
		PolicyQuery q = config.getEventConfig().getEvents().get("visit").getPolicyQueries().get(0).getPolicyQuery();
		assertEquals("policyDomain", q.getKey().getDomain());
		assertEquals("P1", q.getKey().getPolicyId());
		assertEquals("[1.0,2.0)", q.getVersionRange());
		assertEquals(Policy.PolicyStatus.UNKNOWN, q.getStatus());
	}
}
