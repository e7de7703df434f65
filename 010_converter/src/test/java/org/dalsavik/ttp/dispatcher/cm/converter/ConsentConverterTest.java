/*
 * Checks ConsentConverter in both directions. A template becomes a Consent with modules, policies,
 * defaults and a module tree. A Consent goes to a ConsentDTO with module states and signers and
 * comes back with the same values, and each policy status maps to a consent status and back.
 */
package org.dalsavik.ttp.dispatcher.cm.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.dalsavik.ttp.dispatcher.common.model.Consent;
import org.dalsavik.ttp.dispatcher.common.model.Policy.PolicyStatus;
import org.dalsavik.ttp.dispatcher.common.model.PolicyModule;
import org.dalsavik.ttp.dispatcher.common.model.PolicyModuleKey;
import org.dalsavik.ttp.dispatcher.common.model.SignerId;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.AssignedModuleDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentStatus;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentTemplateDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentTemplateKeyDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ModuleDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ModuleKeyDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.PolicyDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.PolicyKeyDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.SignerIdDTO;
import org.junit.jupiter.api.Test;

class ConsentConverterTest {

	/**
	 * Builds a module keyed (cd, name, 1.0) with one policy P-name 1.0 in domain pd, default
	 * NOT_ASKED and checkboxes for accepted and declined; parent is null for a root.
	 */
	private static AssignedModuleDTO module(String name, boolean mandatory, ModuleKeyDTO parent) {
		ModuleDTO m = new ModuleDTO();
		m.setKey(new ModuleKeyDTO("cd", name, "1.0"));
		PolicyKeyDTO pk = new PolicyKeyDTO();
		pk.setDomainName("pd");
		pk.setName("P-" + name);
		pk.setVersion("1.0");
		PolicyDTO p = new PolicyDTO();
		p.setKey(pk);
		m.getPolicies().add(p);
		AssignedModuleDTO a = new AssignedModuleDTO();
		a.setModule(m);
		a.setMandatory(mandatory);
		a.setParent(parent);
		a.setDefaultConsentStatus(ConsentStatus.NOT_ASKED);
		a.setDisplayCheckboxes(Arrays.asList(ConsentStatus.ACCEPTED, ConsentStatus.DECLINED));
		return a;
	}

	@Test
	void templateBecomesAConsentWithModulesPoliciesAndTree() {
		ConsentTemplateDTO t = new ConsentTemplateDTO();
		t.setKey(new ConsentTemplateKeyDTO("cd", "T1", "1.0"));
		AssignedModuleDTO root = module("root", true, null);
		AssignedModuleDTO child = module("child", false, root.getModule().getKey());
		t.getAssignedModules().add(root);
		t.getAssignedModules().add(child);
		// The tree is given twice: as the parent on the child module, and as a structure with root
		// at first level and child under root; both are checked after conversion.
		t.getStructure().getFirstLevelModules().add(root.getModule().getKey());
		t.getStructure().getChildren().put(root.getModule().getKey(), new ArrayList<>(Arrays.asList(child.getModule().getKey())));

		// Name and version come from the template key.
		Consent c = ConsentConverter.fromConsentTemplateDTO(t);
		assertEquals("T1", c.getName());
		assertEquals("1.0", c.getVersion());
		PolicyModuleKey rootKey = new PolicyModuleKey("cd", "root", "1.0");
		PolicyModule r = c.findModuleByKey(rootKey);
		assertTrue(r.isMandatory());
		assertEquals("P-root", r.getPolicies().get(0).getName());
		assertEquals(PolicyStatus.NOT_ASKED, r.getDefaultConsentStatus());
		// ACCEPTED converts to TRUE and DECLINED to FALSE, and the order is kept.
		assertEquals(Arrays.asList(PolicyStatus.TRUE, PolicyStatus.FALSE), r.getDisplayCheckboxes());
		assertEquals(rootKey, c.findModuleByKey(new PolicyModuleKey("cd", "child", "1.0")).getParent());
		assertEquals(Arrays.asList(rootKey), c.getStructure().getFirstLevelModules());
		assertEquals(Arrays.asList(new PolicyModuleKey("cd", "child", "1.0")), c.getStructure().getChildren().get(rootKey));

		// the signer answers: the mandatory module accepted makes the consent valid
		assertFalse(c.isValid());
		r.setStatus(PolicyStatus.TRUE);
		assertTrue(c.isValid());
	}

	@Test
	void consentGoesToTheServiceAndBackWithStatesAndSigners() {
		Consent c = new Consent();
		c.setDomainName("cd");
		c.setName("T1");
		c.setVersion("1.0");
		c.setDate(new Date(0));
		c.getSignerIds().add(new SignerId("consentPsn", "X1"));
		// The same signer is added twice: the DTO key keeps one, and the way back yields a
		// one-element list.
		c.getSignerIds().add(new SignerId("consentPsn", "X1"));
		PolicyModule accepted = new PolicyModule();
		accepted.setKey(new PolicyModuleKey("cd", "root", "1.0"));
		accepted.setStatus(PolicyStatus.TRUE);
		PolicyModule declined = new PolicyModule();
		declined.setKey(new PolicyModuleKey("cd", "child", "1.0"));
		declined.setStatus(PolicyStatus.FALSE);
		c.getModules().add(accepted);
		c.getModules().add(declined);

		ConsentDTO dto = ConsentConverter.toConsentDTO(c);
		assertEquals(1, dto.getKey().getSignerIds().size());
		assertTrue(dto.getKey().getSignerIds().contains(new SignerIdDTO("consentPsn", "X1")));
		// Module states are keyed by a ModuleKeyDTO built from the three parts of the module key.
		assertEquals(ConsentStatus.ACCEPTED, dto.getModuleStates().get(new ModuleKeyDTO("cd", "root", "1.0")));
		assertEquals(ConsentStatus.DECLINED, dto.getModuleStates().get(new ModuleKeyDTO("cd", "child", "1.0")));

		Consent back = ConsentConverter.fromConsentDTO(dto);
		assertEquals("T1", back.getName());
		// Date(0), the epoch, must come back unchanged from the round trip.
		assertEquals(new Date(0), back.getDate());
		assertEquals(Arrays.asList(new SignerId("consentPsn", "X1")), back.getSignerIds());
		assertEquals(PolicyStatus.TRUE, back.findModuleByKey(new PolicyModuleKey("cd", "root", "1.0")).getStatus());
		assertEquals(PolicyStatus.FALSE, back.findModuleByKey(new PolicyModuleKey("cd", "child", "1.0")).getStatus());
	}

	@Test
	void statusesMapBothWays() {
		// Every PolicyStatus value must return to itself through toConsentStatus and then
		// fromConsentStatus.
		for (PolicyStatus s : PolicyStatus.values()) {
			assertEquals(s, ConsentConverter.fromConsentStatus(ConsentConverter.toConsentStatus(s)));
		}
		// A null status converts to null rather than failing.
		assertEquals(null, ConsentConverter.toConsentStatus(null));
	}
}
