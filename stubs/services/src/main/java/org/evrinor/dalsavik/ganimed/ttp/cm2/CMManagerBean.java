// Stand-in for the consent service (outside product, see README "Stand-ins"): templates and
// consents in memory, as EJB and plain class.
package org.evrinor.dalsavik.ganimed.ttp.cm2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;
import javax.ejb.Singleton;

import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.AssignedModuleDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentKeyDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentStatus;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentTemplateDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentTemplateKeyDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ModuleDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ModuleKeyDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.PolicyDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.PolicyKeyDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.SignerIdDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.exceptions.UnknownObjectException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Templates and start-up consents come from the file named by the system property
 * {@value #SEED_PROPERTY}, one '|'-separated line each ('#' starts a comment):
 * <pre>
 * template|domain|name|version|title
 * module|name|version|mandatory|policy:version,...|parent module name (optional; module of the last template)
 * consent|domain|name|version|yyyy-MM-dd|idType:id,...|module name:ConsentStatus,...
 * </pre>
 */
@Singleton
@Local(CMManager.class)
public class CMManagerBean implements CMManager {

	public static final String SEED_PROPERTY = "cm.seed";

	private final Logger logger = LoggerFactory.getLogger(getClass());
	private final Map<ConsentTemplateKeyDTO, ConsentTemplateDTO> templates = new LinkedHashMap<>();
	private final Map<ConsentKeyDTO, ConsentDTO> consents = new LinkedHashMap<>();

	public CMManagerBean() {
		String seed = System.getProperty(SEED_PROPERTY);
		if (seed != null) {
			try {
				load(seed);
			} catch (IOException | ParseException | UnknownObjectException | RuntimeException e) {
				throw new IllegalStateException("cannot read " + seed + ": " + e.getMessage(), e);
			}
		}
	}

	private void load(String file) throws IOException, ParseException, UnknownObjectException {
		ConsentTemplateDTO template = null;
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.trim().split("\\|");
			if ("template".equals(f[0])) {
				template = new ConsentTemplateDTO();
				template.setKey(new ConsentTemplateKeyDTO(f[1], f[2], f[3]));
				template.setTitle(f[4]);
				templates.put(template.getKey(), template);
			} else if ("module".equals(f[0])) {
				String domain = template.getKey().getDomainName();
				ModuleDTO module = new ModuleDTO();
				module.setKey(new ModuleKeyDTO(domain, f[1], f[2]));
				for (String p : f[4].split(",")) {
					PolicyDTO policy = new PolicyDTO();
					policy.setKey(new PolicyKeyDTO());
					policy.getKey().setDomainName(domain);
					policy.getKey().setName(p.split(":")[0]);
					policy.getKey().setVersion(p.split(":")[1]);
					module.getPolicies().add(policy);
				}
				AssignedModuleDTO assigned = new AssignedModuleDTO();
				assigned.setModule(module);
				assigned.setMandatory(Boolean.parseBoolean(f[3]));
				assigned.setDefaultConsentStatus(ConsentStatus.NOT_ASKED);
				assigned.setDisplayCheckboxes(new ArrayList<>(Arrays.asList(ConsentStatus.ACCEPTED, ConsentStatus.DECLINED)));
				assigned.setOrderNumber(template.getAssignedModules().size());
				if (f.length > 5) {
					assigned.setParent(moduleNamed(template, f[5]));
					template.getStructure().getChildren().computeIfAbsent(assigned.getParent(), k -> new ArrayList<>()).add(module.getKey());
				} else {
					template.getStructure().getFirstLevelModules().add(module.getKey());
				}
				template.getAssignedModules().add(assigned);
			} else if ("consent".equals(f[0])) {
				ConsentDTO consent = new ConsentDTO();
				consent.setKey(new ConsentKeyDTO());
				consent.getKey().setConsentTemplateKey(new ConsentTemplateKeyDTO(f[1], f[2], f[3]));
				consent.getKey().setConsentDate(new SimpleDateFormat("yyyy-MM-dd").parse(f[4]));
				for (String s : f[5].split(",")) {
					consent.getKey().getSignerIds().add(new SignerIdDTO(s.split(":")[0], s.split(":")[1]));
				}
				ConsentTemplateDTO t = getConsentTemplate(consent.getKey().getConsentTemplateKey());
				for (String s : f[6].split(",")) {
					consent.getModuleStates().put(moduleNamed(t, s.split(":")[0]), ConsentStatus.valueOf(s.split(":")[1]));
				}
				addConsent(consent);
			}
		}
		logger.info("{} templates and {} consents read from {}", templates.size(), consents.size(), file);
	}

	private static ModuleKeyDTO moduleNamed(ConsentTemplateDTO template, String name) throws UnknownObjectException {
		for (AssignedModuleDTO m : template.getAssignedModules()) {
			if (m.getModule().getKey().getName().equals(name)) {
				return m.getModule().getKey();
			}
		}
		throw new UnknownObjectException("template " + template.getKey() + " has no module " + name);
	}

	@Override
	public synchronized void addConsent(ConsentDTO consent) throws UnknownObjectException {
		ConsentTemplateDTO template = getConsentTemplate(consent.getKey().getConsentTemplateKey());
		for (ModuleKeyDTO key : consent.getModuleStates().keySet()) {
			boolean held = false;
			for (AssignedModuleDTO m : template.getAssignedModules()) {
				held |= m.getModule().getKey().equals(key);
			}
			if (!held) {
				throw new UnknownObjectException("template " + template.getKey() + " has no module " + key);
			}
		}
		consents.put(consent.getKey(), consent);
	}

	@Override
	public synchronized List<ConsentDTO> getConsentsForSigner(Set<SignerIdDTO> signerIds) {
		List<ConsentDTO> result = new ArrayList<>();
		for (ConsentDTO c : consents.values()) {
			if (!Collections.disjoint(c.getKey().getSignerIds(), signerIds)) {
				result.add(c);
			}
		}
		return result;
	}

	@Override
	public synchronized ConsentTemplateDTO getConsentTemplate(ConsentTemplateKeyDTO key) throws UnknownObjectException {
		ConsentTemplateDTO t = templates.get(key);
		if (t == null) {
			throw new UnknownObjectException("unknown consent template " + key);
		}
		return t;
	}

	@Override
	public synchronized ConsentTemplateDTO getCurrentConsentTemplate(String domainName, String name) throws UnknownObjectException {
		ConsentTemplateDTO current = null;
		for (ConsentTemplateDTO t : templates.values()) {
			if (t.getKey().getDomainName().equals(domainName) && t.getKey().getName().equals(name)
					&& (current == null || compareVersions(t.getKey().getVersion(), current.getKey().getVersion()) > 0)) {
				current = t;
			}
		}
		if (current == null) {
			throw new UnknownObjectException("no consent template " + domainName + "/" + name);
		}
		return current;
	}

	/** dot-separated parts, numeric where both are numbers */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.min(x.length, y.length); i++) {
			int c = x[i].matches("\\d+") && y[i].matches("\\d+") ? Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i])) : x[i].compareTo(y[i]);
			if (c != 0) {
				return c;
			}
		}
		return Integer.compare(x.length, y.length);
	}

	@Override
	public synchronized void addScanToConsent(ConsentKeyDTO key, String scanBase64, String fileType) throws UnknownObjectException {
		ConsentDTO c = consents.get(key);
		if (c == null) {
			throw new UnknownObjectException("unknown consent " + key);
		}
		c.setScanBase64(scanBase64);
		c.setScanFileType(fileType);
	}
}
