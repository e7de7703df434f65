package org.dalsavik.ttp.dispatcher.cm.connector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.interceptor.Interceptors;

import org.dalsavik.ttp.dispatcher.cm.converter.ConsentConverter;
import org.dalsavik.ttp.dispatcher.common.config.QueryConsentConfig;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.logging.LoggingInterceptor;
import org.dalsavik.ttp.dispatcher.common.model.Consent;
import org.dalsavik.ttp.dispatcher.common.model.ConsentVersion;
import org.dalsavik.ttp.dispatcher.common.model.Policy;
import org.dalsavik.ttp.dispatcher.common.model.PolicyKey;
import org.dalsavik.ttp.dispatcher.common.model.PolicyModule;
import org.dalsavik.ttp.dispatcher.common.model.SignerId;
import org.dalsavik.ttp.dispatcher.common.model.dto.PolicyQueryDTO;
import org.dalsavik.ttp.dispatcher.common.monitoring.TimeMeasuringInterceptor;
import org.dalsavik.ttp.dispatcher.common.services.ICMConnector;
import org.dalsavik.ttp.dispatcher.common.services.IServiceManager;
import org.dalsavik.ttp.dispatcher.common.util.IPolicyVersionConverter;
import org.dalsavik.ttp.dispatcher.common.util.IPolicyVersionConverter.VersionType;
import org.evrinor.dalsavik.ganimed.ttp.cm2.CMManager;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.AssignedModuleDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentTemplateDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentTemplateKeyDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.PolicyDTO;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connector to the consent service. Bean-managed concurrency: the only fields are the injected
 * service manager and the logger. Every call looks the service up anew, and every failure comes
 * back as DispatcherException.
 */
@Singleton
@Local(ICMConnector.class)
@Interceptors({ TimeMeasuringInterceptor.class, LoggingInterceptor.class })
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class CmEjbConnector implements ICMConnector {

	static final String CM_MANAGER = "java:global/cm2/cm2-ejb/CMManagerBean!org.evrinor.dalsavik.ganimed.ttp.cm2.CMManager";

	@EJB
	private volatile IServiceManager sManager;

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private CMManager getCMManager() throws Exception {
		return (CMManager) sManager.lookupJNDI(CM_MANAGER);
	}

	@Override
	public void addConsent(Consent consent) throws DispatcherException {
		try {
			getCMManager().addConsent(ConsentConverter.toConsentDTO(consent));
		} catch (Exception e) {
			throw new DispatcherException(e.getMessage(), e);
		}
	}

	/**
	 * The decision of the policy query: the newest consent (by consent date) of the signer
	 * (patientIdType, patientId) whose template holds the policy in the version range decides.
	 * ACCEPTED gives true and DECLINED false; any other state, or no such consent, counts as
	 * declined when unknownStateIsConsideredAsDeclined is set, else as consented. The range is not
	 * checked when ignoreVersionNumber is set or no range is given.
	 */
	@Override
	public boolean isConsented(PolicyQueryDTO pqDto, QueryConsentConfig con) throws DispatcherException {
		Set<SignerId> signer = Collections.singleton(new SignerId(pqDto.getPatientIdType(), pqDto.getPatientId()));
		String range = con.isIgnoreVersionNumber() ? null : pqDto.getQuery().getVersionRange();
		return decide(signer, pqDto.getQuery().getKey(), range, con);
	}

	@Override
	public boolean isConsented(Set<SignerId> signerIds, String identifier, String policy, boolean considerExpiredAsValid,
			boolean considerRevokedAsValid, boolean strict, boolean ignoreVersion) throws DispatcherException {
		// the consent service keeps neither expiry nor revocation, so only the state decides
		return decide(signerIds, new PolicyKey(identifier, policy), null, new QueryConsentConfig());
	}

	@Override
	public boolean isConsented(Set<SignerId> signerIds, String identifier, String version, String policy, QueryConsentConfig config)
			throws DispatcherException {
		return decide(signerIds, new PolicyKey(identifier, policy), config.isIgnoreVersionNumber() ? null : "[" + version + "," + version + "]", config);
	}

	@Override
	public boolean isConsented(Set<SignerId> signerIds, String identifier, String policy, QueryConsentConfig config) throws DispatcherException {
		return decide(signerIds, new PolicyKey(identifier, policy), null, config);
	}

	private boolean decide(Set<SignerId> signerIds, PolicyKey key, String versionRange, QueryConsentConfig config) throws DispatcherException {
		try {
			CMManager cm = getCMManager();
			Consent newest = null;
			PolicyModule module = null;
			for (ConsentDTO dto : cm.getConsentsForSigner(ConsentConverter.fromSignerId(new HashSet<SignerId>(signerIds)))) {
				Consent template = ConsentConverter.fromConsentTemplateDTO(cm.getConsentTemplate(dto.getKey().getConsentTemplateKey()));
				PolicyModule m = findModule(template, key, versionRange);
				if (m != null && (newest == null || dto.getKey().getConsentDate().after(newest.getDate()))) {
					newest = ConsentConverter.fromConsentDTO(dto);
					module = m;
				}
			}
			PolicyModule state = newest == null ? null : newest.findModuleByKey(module.getKey());
			Policy.PolicyStatus status = state == null ? null : state.getStatus();
			logger.debug("policy {} {} of {}: {}", key, versionRange, signerIds, status);
			if (Policy.PolicyStatus.TRUE.equals(status)) {
				return true;
			} else if (Policy.PolicyStatus.FALSE.equals(status)) {
				return false;
			}
			return !config.isUnknownStateIsConsideredAsDeclined();
		} catch (Exception e) {
			throw new DispatcherException(e.getMessage(), e);
		}
	}

	/** the first module of the template holding the policy, with a version in the range */
	private PolicyModule findModule(Consent template, PolicyKey key, String versionRange) throws Exception {
		for (PolicyModule m : template.getModules()) {
			for (Policy p : m.getPolicies()) {
				if (key.getDomain().equals(p.getDomainName()) && key.getPolicyId().equals(p.getName())
						&& (versionRange == null || inRange(p.getVersion(), versionRange))) {
					return m;
				}
			}
		}
		return null;
	}

	private boolean inRange(String version, String versionRange) throws Exception {
		IPolicyVersionConverter converter = sManager.getPolicyVersionConverter();
		ConsentVersion from = converter.getVersion(VersionType.FROM, versionRange);
		ConsentVersion to = converter.getVersion(VersionType.TO, versionRange);
		if (!from.getVersion().isEmpty()) {
			int c = compareVersions(version, from.getVersion());
			if (c < 0 || (c == 0 && from.isExcluding())) {
				return false;
			}
		}
		if (!to.getVersion().isEmpty()) {
			int c = compareVersions(version, to.getVersion());
			if (c > 0 || (c == 0 && to.isExcluding())) {
				return false;
			}
		}
		return true;
	}

	/** dot-separated numbers, e.g. 1.10 after 1.9; a missing part counts as 0 */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Long.compare(i < x.length ? Long.parseLong(x[i]) : 0, i < y.length ? Long.parseLong(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/** the consent service needs the template domain, which these two do not give */
	@Override
	public Consent getTemplate(String policy, String version) throws DispatcherException {
		return getTemplate(policy, version, null);
	}

	@Override
	public Consent getTemplate(String policy, String version, String scan) throws DispatcherException {
		throw new DispatcherException("consent templates are read by domain, name and version (IConsentCreator)");
	}

	/** true when the signers have a consent in the consent domain identifier */
	@Override
	public boolean checkConsentExists(String identifier, Set<SignerId> signerIds) throws DispatcherException {
		return !getAllConsentsForPerson(identifier, signerIds).isEmpty();
	}

	/** true when the signers have a consent in the consent domain identifier whose template holds the policy */
	@Override
	public boolean checkConsentExists(String identifier, Set<SignerId> signerIds, String policy) throws DispatcherException {
		try {
			CMManager cm = getCMManager();
			for (ConsentDTO dto : cm.getConsentsForSigner(ConsentConverter.fromSignerId(signerIds))) {
				ConsentTemplateDTO t = cm.getConsentTemplate(dto.getKey().getConsentTemplateKey());
				if (identifier.equals(t.getKey().getDomainName())) {
					for (AssignedModuleDTO m : t.getAssignedModules()) {
						for (PolicyDTO p : m.getModule().getPolicies()) {
							if (policy.equals(p.getKey().getName())) {
								return true;
							}
						}
					}
				}
			}
			return false;
		} catch (Exception e) {
			throw new DispatcherException(e.getMessage(), e);
		}
	}

	@Override
	public List<Consent> getAllConsentsForPerson(String identifier, Set<SignerId> signerIds) throws DispatcherException {
		try {
			List<Consent> result = new ArrayList<Consent>();
			for (ConsentDTO dto : getCMManager().getConsentsForSigner(ConsentConverter.fromSignerId(signerIds))) {
				if (identifier.equals(dto.getKey().getConsentTemplateKey().getDomainName())) {
					result.add(ConsentConverter.fromConsentDTO(dto));
				}
			}
			return result;
		} catch (Exception e) {
			throw new DispatcherException(e.getMessage(), e);
		}
	}

	/**
	 * Takes mandatory, text and policies of each module from its template (the current version of
	 * the template when strict), and adds the template's mandatory modules the consent lacks with
	 * their default state, so that Consent.isValid tells whether every mandatory module is
	 * accepted. A module the template does not hold fails the validation.
	 */
	@Override
	public Consent validateConsent(Consent consent, boolean strict) throws DispatcherException {
		try {
			CMManager cm = getCMManager();
			ConsentTemplateDTO dto = strict ? cm.getCurrentConsentTemplate(consent.getDomainName(), consent.getName())
					: cm.getConsentTemplate(new ConsentTemplateKeyDTO(consent.getDomainName(), consent.getName(), consent.getVersion()));
			Consent template = ConsentConverter.fromConsentTemplateDTO(dto);
			for (PolicyModule m : consent.getModules()) {
				PolicyModule t = template.findModuleByKey(m.getKey());
				if (t == null) {
					throw new DispatcherException("template " + dto.getKey() + " has no module " + m.getKey());
				}
				m.setMandatory(t.isMandatory());
				m.setText(t.getText());
				m.setTitle(t.getTitle());
				m.setPolicies(t.getPolicies());
			}
			for (PolicyModule t : template.getModules()) {
				if (t.isMandatory() && consent.findModuleByKey(t.getKey()) == null) {
					t.setStatus(t.getDefaultConsentStatus());
					consent.getModules().add(t);
				}
			}
			consent.isValid();
			return consent;
		} catch (DispatcherException e) {
			throw e;
		} catch (Exception e) {
			throw new DispatcherException(e.getMessage(), e);
		}
	}

	@Override
	public void addScanToConsent(Consent con) throws DispatcherException {
		try {
			getCMManager().addScanToConsent(ConsentConverter.toConsentDTO(con).getKey(), con.getScanBase64(), con.getScanFileType());
		} catch (Exception e) {
			throw new DispatcherException(e.getMessage(), e);
		}
	}
}
