/*
 * Converts between the dispatcher's consent model (Consent, PolicyModule, Policy, SignerId,
 * ConsentTemplateStructure) and the consent-management DTOs in both directions, using only static
 * methods. toConsentDTO and fromConsentDTO map a signed consent, carrying each module only as a
 * key with a status in the DTO's module-state map. fromConsentTemplateDTO builds a template
 * Consent by converting every assigned module through toPolicyModule and then rebuilding the
 * parent/child tree from the converted keys. Status enums go through toConsentStatus and
 * fromConsentStatus, where null maps to null.
 */
package org.dalsavik.ttp.dispatcher.cm.converter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.AssignedModuleDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentKeyDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentStatus;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentTemplateDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentTemplateKeyDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentTemplateStructureDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ModuleDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ModuleKeyDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.PolicyDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.PolicyKeyDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.SignerIdDTO;
import org.dalsavik.ttp.dispatcher.common.exception.ValueNotFoundException;
import org.dalsavik.ttp.dispatcher.common.model.Consent;
import org.dalsavik.ttp.dispatcher.common.model.ConsentTemplateStructure;
import org.dalsavik.ttp.dispatcher.common.model.Policy;
import org.dalsavik.ttp.dispatcher.common.model.Policy.PolicyStatus;
import org.dalsavik.ttp.dispatcher.common.model.PolicyModule;
import org.dalsavik.ttp.dispatcher.common.model.PolicyModuleKey;
import org.dalsavik.ttp.dispatcher.common.model.SignerId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsentConverter {

	/**
	 * Used only by fromConsentTemplateDTO, to log tree links that cannot be resolved.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ConsentConverter.class);

	public static ConsentDTO toConsentDTO(Consent c) {
		ConsentDTO dto = new ConsentDTO();
		ConsentTemplateKeyDTO tempKeyDTO = new ConsentTemplateKeyDTO(c.getDomainName(), c.getName(), c.getVersion());
		ConsentKeyDTO keyDTO = new ConsentKeyDTO();
		keyDTO.setConsentDate(c.getDate());
		keyDTO.setConsentTemplateKey(tempKeyDTO);
		// Copying into a HashSet selects the Set overload of fromSignerId and collapses signer ids
		// that are equal under SignerId equality.
		keyDTO.setSignerIds(fromSignerId(new HashSet<>(c.getSignerIds())));
		dto.setKey(keyDTO);
		dto.setPatientSignatureBase64(c.getPatientSignatureBase64());
		dto.setPatientSigningDate(c.getPatientSigningDate());
		dto.setPhysicanId(c.getPhysicanId());
		dto.setPhysicanSignatureBase64(c.getPhysicanSignatureBase64());
		dto.setPhysicanSigningDate(c.getPhysicanSigningDate());
		dto.setScanBase64(c.getScanBase64());
		dto.setScanFileType(c.getScanFileType());
		dto.setPatientSignatureIsFromGuardian(c.isPatSignaturIsFromGuardian());
		// Only each module's key and converted status reach the DTO; text, policies and other
		// module fields are not sent.
		for (PolicyModule p : c.getModules()) {
			dto.getModuleStates().put(new ModuleKeyDTO(p.getDomainName(), p.getName(), p.getVersion()),
					toConsentStatus(p.getStatus()));
		}

		return dto;
	}

	/**
	 * Two keys match only when domain name, name and version are all equal.
	 */
	private static boolean compareModules(PolicyModuleKey mp, ModuleKeyDTO dto) {
		return (mp.getDomainName().equals(dto.getDomainName()) && mp.getName().equals(dto.getName())
				&& mp.getVersion().equals(dto.getVersion()));
	}

	/**
	 * Linear search that returns the first module whose key matches. It throws
	 * ValueNotFoundException instead of returning null, so callers must catch a miss.
	 */
	private static PolicyModule getModuleWithKeyDTO(ModuleKeyDTO dto, List<PolicyModule> modules)
			throws ValueNotFoundException {
		for (PolicyModule p : modules) {
			if (compareModules(p.getKey(), dto)) {
				return p;
			}
		}
		throw new ValueNotFoundException("could not find module for key '" + dto.toString() + "'");

	}

	public static Consent fromConsentTemplateDTO(ConsentTemplateDTO dto) {
		Consent c = new Consent();
		c.setDomainName(dto.getKey().getDomainName());
		c.setFooter(dto.getFooter());
		c.setHeader(dto.getHeader());
		c.setName(dto.getKey().getName());
		c.setScanBase64Template(dto.getScanBase64());
		c.setScanFileType(dto.getScanFileType());
		// Clearing first makes the module list hold only the modules converted below.
		c.getModules().clear();
		c.setProperties(dto.getExternProperties());
		c.setTitle(dto.getTitle());
		for (AssignedModuleDTO m : dto.getAssignedModules()) {
			PolicyModule module = ConsentConverter.toPolicyModule(m);
			c.getModules().add(module);
			// Membership is tested with the DTO key, but the model key of the converted module is
			// what gets stored.
			if (dto.getStructure().getFirstLevelModules().contains(m.getModule().getKey())) {
				c.getStructure().getFirstLevelModules().add(module.getKey());
			}
			if (dto.getStructure().getChildren().containsKey(m.getModule().getKey())) {
				// An empty child list is created for every converted module that is a parent in
				// the DTO, so the second loop's get finds a list to add to.
				c.getStructure().getChildren().put(module.getKey(), new ArrayList<>());
			}
		}
		// Links are resolved in a second pass, after all modules exist, so a child can be found
		// whatever its position in the assigned-module list. For example, DTO parent A with
		// children [B, C] gives A's model key the list [B's key, C's key], in that order.
		for (ModuleKeyDTO parent : dto.getStructure().getChildren().keySet()) {
			ArrayList<ModuleKeyDTO> children = dto.getStructure().getChildren().get(parent);
			for (ModuleKeyDTO child : children) {
				try {
					// The parent is looked up before the child, so if the child is missing the
					// exception is thrown before add runs and that link is dropped.
					c.getStructure().getChildren()
							.get(ConsentConverter.getModuleWithKeyDTO(parent, c.getModules()).getKey())
							.add(ConsentConverter.getModuleWithKeyDTO(child, c.getModules()).getKey());
				} catch (ValueNotFoundException e) {
					// A missing parent or child is logged and skipped; conversion goes on and the
					// template is still returned.
					logger.error(e.getMessage(), e);
				}
			}
		}

		c.setVersion(dto.getKey().getVersion());
		return c;
	}

	/**
	 * Builds model keys straight from the DTO keys without checking that any module exists for
	 * them. Child lists keep the DTO's order.
	 */
	public static ConsentTemplateStructure fromTemplateStructureDTO(ConsentTemplateStructureDTO dto) {
		ConsentTemplateStructure str = new ConsentTemplateStructure();
		for (ModuleKeyDTO key : dto.getFirstLevelModules()) {
			PolicyModuleKey pmk = new PolicyModuleKey(key.getDomainName(), key.getName(), key.getVersion());
			str.getFirstLevelModules().add(pmk);
		}
		for (ModuleKeyDTO k : dto.getChildren().keySet()) {
			ArrayList<PolicyModuleKey> children = new ArrayList<>();
			for (ModuleKeyDTO child : dto.getChildren().get(k)) {
				children.add(new PolicyModuleKey(child.getDomainName(), child.getName(), child.getVersion()));
			}
			str.getChildren().put(new PolicyModuleKey(k.getDomainName(), k.getName(), k.getVersion()), children);
		}
		return str;
	}

	/**
	 * Fills only key, comment, text, properties, title and policies. Status, parent, order number,
	 * mandatory flag and checkboxes are not carried into the DTO.
	 */
	public static ModuleDTO fromPolicyModule(PolicyModule p) {
		ModuleDTO dto = new ModuleDTO();
		ModuleKeyDTO key = new ModuleKeyDTO(p.getDomainName(), p.getName(), p.getVersion());
		dto.setKey(key);
		dto.setComment(p.getComment());
		dto.setText(p.getText());
		dto.setExternProperties(p.getProperties());
		dto.setTitle(p.getTitle());
		List<PolicyDTO> policies = new ArrayList<>();
		for (Policy pp : p.getPolicies()) {
			policies.add(toPolicyDTO(pp));
		}
		dto.setPolicies(policies);
		return dto;
	}

	/**
	 * Key, comment, text, title and policies come from the nested module. Default status,
	 * checkboxes, parent, order number, mandatory flag and extern properties come from the
	 * assignment itself.
	 */
	public static PolicyModule toPolicyModule(AssignedModuleDTO dto) {
		PolicyModule m = new PolicyModule();
		m.setComment(dto.getModule().getComment());
		// A null default status in the DTO stays null on the model.
		m.setDefaultConsentStatus(ConsentConverter.fromConsentStatus(dto.getDefaultConsentStatus()));
		List<Policy.PolicyStatus> displayCheckboxes = new ArrayList<>();
		for (ConsentStatus s : dto.getDisplayCheckboxes()) {
			displayCheckboxes.add(fromConsentStatus(s));
		}
		m.setDisplayCheckboxes(displayCheckboxes);
		PolicyModuleKey key = new PolicyModuleKey(dto.getModule().getKey().getDomainName(),
				dto.getModule().getKey().getName(), dto.getModule().getKey().getVersion());
		m.setKey(key);

		// A top-level module has no parent in the DTO, and its parent is then left unset.
		if (dto.getParent() != null) {
			m.setParent(new PolicyModuleKey(dto.getParent().getDomainName(), dto.getParent().getName(),
					dto.getParent().getVersion()));
		}
		m.setOrderNumber(dto.getOrderNumber());
		m.setMandatory(dto.getMandatory());
		m.setText(dto.getModule().getText());
		m.setTitle(dto.getModule().getTitle());
		List<Policy> policies = new ArrayList<>();
		for (PolicyDTO p : dto.getModule().getPolicies()) {
			policies.add(ConsentConverter.fromPolicyDTO(p));
		}
		m.setPolicies(policies);
		m.setProperties(dto.getExternProperties());
		return m;
	}

	/**
	 * The policy's status is not part of the DTO, so it is lost in this direction.
	 */
	public static PolicyDTO toPolicyDTO(Policy p) {
		PolicyDTO dto = new PolicyDTO();
		PolicyKeyDTO keyDTO = new PolicyKeyDTO();
		keyDTO.setDomainName(p.getDomainName());
		keyDTO.setName(p.getName());
		keyDTO.setVersion(p.getVersion());
		dto.setKey(keyDTO);
		dto.setComment(p.getComment());
		dto.setExternProperties(p.getProperties());
		return dto;
	}

	public static Policy fromPolicyDTO(PolicyDTO p) {
		// The DTO has no status, so every converted policy starts as NOT_ASKED.
		Policy policy = new Policy(p.getKey().getName(), PolicyStatus.NOT_ASKED);
		policy.setDomainName(p.getKey().getDomainName());
		policy.setVersion(p.getKey().getVersion());
		policy.setComment(p.getComment());
		policy.setProperties(p.getExternProperties());
		return policy;
	}

	public static SignerId toSignerId(SignerIdDTO dto) {
		return new SignerId(dto.getIdType(), dto.getId());
	}

	public static SignerIdDTO fromSignerId(SignerId s) {
		return new SignerIdDTO(s.getIdType(), s.getId());
	}

	/**
	 * A null set is not handled here. Signer ids that convert to equal SignerId values collapse
	 * into one entry.
	 */
	public static Set<SignerId> toSignerId(Set<SignerIdDTO> dto) {
		Set<SignerId> set = new HashSet<>();
		for (SignerIdDTO d : dto) {
			set.add(toSignerId(d));
		}
		return set;
	}

	public static Set<SignerIdDTO> fromSignerId(Set<SignerId> dto) {
		Set<SignerIdDTO> set = new HashSet<>();
		for (SignerId d : dto) {
			set.add(ConsentConverter.fromSignerId(d));
		}
		return set;
	}

	/**
	 * FALSE maps to DECLINED and TRUE to ACCEPTED. The other listed constants map to the
	 * same-named constant, and any unlisted constant maps to UNKNOWN.
	 */
	public static ConsentStatus toConsentStatus(PolicyStatus s) {
		if (s == null) {
			return null;
		}
		switch (s) {
		case FALSE:
			return ConsentStatus.DECLINED;
		case NOT_ASKED:
			return ConsentStatus.NOT_ASKED;
		case TRUE:
			return ConsentStatus.ACCEPTED;
		case NOT_CHOOSEN:
			return ConsentStatus.NOT_CHOOSEN;
		case UNKNOWN:
			return ConsentStatus.UNKNOWN;
		default:
			return ConsentStatus.UNKNOWN;
		}
	}

	/**
	 * This is the inverse of toConsentStatus, but any unlisted constant falls back to NOT_ASKED
	 * rather than UNKNOWN, so a round trip of an unlisted value does not land on the same status.
	 */
	public static PolicyStatus fromConsentStatus(ConsentStatus s) {
		if (s == null) {
			return null;
		}
		switch (s) {
		case DECLINED:
			return PolicyStatus.FALSE;
		case UNKNOWN:
			return PolicyStatus.UNKNOWN;
		case ACCEPTED:
			return PolicyStatus.TRUE;
		case NOT_ASKED:
			return PolicyStatus.NOT_ASKED;
		case NOT_CHOOSEN:
			return PolicyStatus.NOT_CHOOSEN;
		default:
			return PolicyStatus.NOT_ASKED;
		}
	}

	/**
	 * The template text, header, footer and structure are not in the DTO and stay at the defaults
	 * of a new Consent.
	 */
	public static Consent fromConsentDTO(ConsentDTO dto) {
		Consent c = new Consent();
		c.setDomainName(dto.getKey().getConsentTemplateKey().getDomainName());
		c.setName(dto.getKey().getConsentTemplateKey().getName());
		c.setDate(dto.getKey().getConsentDate());
		c.setSignerIds(toSignerId(dto.getKey().getSignerIds()));
		c.setPatientSignatureBase64(dto.getPatientSignatureBase64());
		c.setPatientSigningDate(dto.getPatientSigningDate());
		c.setPhysicanId(dto.getPhysicanId());
		c.setPhysicanSignatureBase64(dto.getPhysicanSignatureBase64());
		c.setPhysicanSigningDate(dto.getPhysicanSigningDate());
		c.setScanBase64(dto.getScanBase64());
		c.setScanFileType(dto.getScanFileType());
		c.setPatSignaturIsFromGuardian(dto.getPatientSignatureIsFromGuardian());
		c.setVersion(dto.getKey().getConsentTemplateKey().getVersion());
		List<PolicyModule> modules = new ArrayList<>();
		// Each module is rebuilt with only its key and status. The list order follows the key-set
		// iteration order of the DTO's map.
		for (ModuleKeyDTO mKey : dto.getModuleStates().keySet()) {
			PolicyModule m = new PolicyModule();
			m.setStatus(fromConsentStatus(dto.getModuleStates().get(mKey)));
			PolicyModuleKey key = new PolicyModuleKey(mKey.getDomainName(), mKey.getName(), mKey.getVersion());
			m.setKey(key);
			modules.add(m);
		}
		c.setModules(modules);
		return c;
	}

}
