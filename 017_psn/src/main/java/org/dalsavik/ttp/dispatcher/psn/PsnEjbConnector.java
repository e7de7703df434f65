/*
 * Adapts calls from the dispatcher's IPSNConnector interface to a pseudonymisation service,
 * reached as remote EJBs. Every operation first fetches a PSNManager or DomainManager through
 * IServiceManager.lookupJNDI, then calls it and rethrows any failure as a DispatcherException.
 * Unknown-domain and unknown-value failures get a CommonErrorCode only in the methods that catch
 * them explicitly. The template-based methods create a missing domain on first use and can
 * register an alias for it. The bean keeps no state between calls beyond its injected references.
 */
package org.dalsavik.ttp.dispatcher.psn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.evrinor.dalsavik.ganimed.ttp.psn.DomainManager;
import org.evrinor.dalsavik.ganimed.ttp.psn.PSNManager;
import org.evrinor.dalsavik.ganimed.ttp.psn.dto.DomainDTO;
import org.evrinor.dalsavik.ganimed.ttp.psn.dto.HashMapWrapper;
import org.evrinor.dalsavik.ganimed.ttp.psn.dto.PSNDTO;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.UnknownDomainException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.UnknownValueException;
import org.dalsavik.commons.alias.IAliasService;
import org.dalsavik.commons.alias.exception.DuplicatedEntryException;
import org.dalsavik.ttp.dispatcher.common.config.psn.PsnDomainTemplate;
import org.dalsavik.ttp.dispatcher.common.exception.CommonErrorCode;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.logging.LoggingInterceptor;
import org.dalsavik.ttp.dispatcher.common.monitoring.TimeMeasuringInterceptor;
import org.dalsavik.ttp.dispatcher.common.services.IPSNConnector;
import org.dalsavik.ttp.dispatcher.common.services.IServiceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Local(IPSNConnector.class)
@Startup
@Interceptors({ TimeMeasuringInterceptor.class, LoggingInterceptor.class })
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class PsnEjbConnector implements IPSNConnector {

	// Supplies the JNDI lookup used by both manager getters; nothing is cached, so each operation
	// performs a fresh lookup.
	@EJB
	private volatile IServiceManager sManager;
	// Alias service used to map a template's getDomainName(false) name to its getDomainName(true)
	// name under the "PSN" category.
	@EJB
	private volatile IAliasService alias;

	private final Logger logger = LoggerFactory.getLogger(getClass());

	@PostConstruct
	public void init() {
	}

	@PreDestroy
	public void destroy() {
	}

	private PSNManager getPSNManager() throws Exception {
		// Resolves the global JNDI name of the PSNManagerBean in the gpas/psn-ejb module; a failed
		// lookup or cast surfaces as an Exception, which callers wrap.
		PSNManager psm = (PSNManager) sManager.lookupJNDI("java:global/gpas/psn-ejb/PSNManagerBean!org.evrinor.dalsavik.ganimed.ttp.psn.PSNManager");
		return psm;
	}

	private DomainManager getDomainManager() throws Exception {
		DomainManager dmm = (DomainManager) sManager.lookupJNDI("java:global/gpas/psn-ejb/DomainManagerBean!org.evrinor.dalsavik.ganimed.ttp.psn.DomainManager");
		return dmm;
	}

	// Creates the domain only when it does not exist yet. If it already exists, the call returns
	// without changes, so calling it again is harmless.
	public void createDomain(final PsnDomainTemplate template) throws DispatcherException {
		try {
			DomainManager dm = getDomainManager();
			DomainDTO dto = new DomainDTO();
			dto.setAlphabet(template.getAlphabet());
			dto.setCheckDigitClass(template.getCheckDigitClass());
			dto.setDomain(template.getDomainName(true));
			dto.setProperties(template.getProberties());
			dto.setComment(template.getComment());
			try {
				// The lookup serves only as an existence test. Success means nothing is done, and
				// UnknownDomainException is the signal to create the domain.
				dm.getDomainObject(template.getDomainName(true));
			} catch (UnknownDomainException e) {
				// domain does not exist yet, so create it
				dm.addDomain(dto);

				// The alias is added only when a new domain was created, so an existing domain
				// never gets a second alias.
				if (template.isGenerateAlias()) {
					this.alias.addAlias(template.getDomainName(false), template.getDomainName(true), "PSN");
				}
			}
		} catch (Exception e) {
			// Failures of addDomain or addAlias are also wrapped here, with no error code
			// attached.
			throw new DispatcherException(e.getMessage(), e);
		}
	}

	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	private void createDomainAlias(final PsnDomainTemplate template) throws DuplicatedEntryException {
		this.alias.addAlias(template.getDomainName(false), template.getDomainName(true), "PSN");
	}

	// Unlike the template variant, this adds the domain without checking for it first, and no
	// alias is created.
	public void createDomain(String domain, String checkDigitClass, String alphabet, String properties, String comment)
			throws DispatcherException {
		try {
			DomainManager dm = getDomainManager();
			DomainDTO dto = new DomainDTO();
			dto.setAlphabet(alphabet);
			dto.setCheckDigitClass(checkDigitClass);
			dto.setDomain(domain);
			dto.setProperties(properties);
			dto.setComment(comment);
			dm.addDomain(dto);
		} catch (Exception e) {
			throw new DispatcherException(e.getMessage(), e);
		}
	}

	public List<String> getDomainByPrefix(String prefix) throws DispatcherException {
		DomainManager dm;
		try {
			// Only the lookup is inside the try; getDomainsForPrefix runs outside it, so anything
			// it throws is not converted to DispatcherException.
			dm = getDomainManager();
		} catch (Exception e) {
			throw new DispatcherException(e.getMessage(), e);
		}
		List<DomainDTO> domains = dm.getDomainsForPrefix(prefix);
		List<String> domainStrings = new ArrayList<String>();
		for (DomainDTO d : domains) {
			domainStrings.add(d.getDomain());
		}
		return domainStrings;
	}

	public String getOrCreatePseudonymFor(String value, String domain) throws DispatcherException {
		try {
			PSNManager psm = getPSNManager();
			String result = psm.getOrCreatePseudonymFor(value, domain);
			return result;
		} catch (UnknownDomainException e) {
			throw new DispatcherException(e.getMessage(), e, CommonErrorCode.PSN_UNKNOWN_DOMAIN);
		} catch (Exception e) {
			throw new DispatcherException(e.getMessage(), e);
		}
	}

	@Override
	public void deleteEntry(final String value, final String domain) throws DispatcherException {
		try {
			PSNManager psm = getPSNManager();
			psm.anonymiseEntry(value, domain);
		} catch (Exception e) {
			throw new DispatcherException(e.getMessage(), e);
		}
	}

	@Override
	public boolean checkPSN(final String psn, final String domain) throws DispatcherException {
		try {
			PSNManager psm = getPSNManager();
			// validatePSN reports an invalid pseudonym by throwing. The method therefore returns
			// true or throws, and never returns false.
			psm.validatePSN(psn, domain);
		} catch (Exception e) {
			throw new DispatcherException(e.getMessage(), e);
		}
		return true;
	}

	@Override
	public String getValueFor(String psn, String domain) throws DispatcherException {
		try {
			PSNManager psm = getPSNManager();
			String result = psm.getValueFor(psn, domain);
			// Traces the pseudonym, its domain and the resolved original value together.
			logger.trace("getValueFor(psn,domain,result)->{},{},{}", psn, domain, result);
			return result;
		} catch (Exception e) {
			throw new DispatcherException(e.getMessage(), e);
		}
	}

	@Override
	public String getPseudonymFor(final String value, final String domain) throws DispatcherException {
		try {
			PSNManager psm = getPSNManager();
			String result = psm.getPseudonymFor(value, domain);
			return result;
		} catch (UnknownValueException e) {
			logger.info(e.getMessage());
			throw new DispatcherException(e.getMessage(), e, CommonErrorCode.VALUE_NOT_FOUND);
		} catch (UnknownDomainException e) {
			throw new DispatcherException(e.getMessage(), e, CommonErrorCode.PSN_UNKNOWN_DOMAIN);
		} catch (Exception e) {
			throw new DispatcherException(e.getMessage(), e);
		}
	}

	public void insertValuePsnPairs(HashMap<String, String> pairs, String domain) throws DispatcherException {
		try {
			PSNManager psm = getPSNManager();
			// The plain map is wrapped in HashMapWrapper before being passed to the manager.
			psm.insertValuePseudonymPairs(new HashMapWrapper(pairs), domain);
		} catch (Exception e) {
			throw new DispatcherException(e.getMessage(), e);
		}
	}

	public List<String> getPseudonymsForDomain(String domain) throws DispatcherException {
		try {
			DomainManager dm = getDomainManager();
			List<PSNDTO> psns = dm.listPseudonymsFor(domain);
			List<String> result = new ArrayList<String>();
			// Only the pseudonym strings are kept, in the order listDomainManager returned them.
			for (PSNDTO dto : psns) {
				result.add(dto.getPseudonym());
			}
			return result;
		} catch (Exception e) {
			throw new DispatcherException(e.getMessage(), e);
		}
	}

	public String getOrCreatePseudonymFor(String value, PsnDomainTemplate template) throws DispatcherException {
		try {
			DomainManager dm = getDomainManager();
			PSNManager psm = getPSNManager();
			try {
				// If the domain is missing, it is created from the template, which also handles
				// the optional alias. The pseudonym is then requested in that domain.
				dm.getDomainObject(template.getDomainName(true));
			} catch (UnknownDomainException e) {
				this.createDomain(template);
			}
			return psm.getOrCreatePseudonymFor(value, template.getDomainName(true));
		} catch (Exception e) {
			// Here an unknown domain is not mapped to PSN_UNKNOWN_DOMAIN; it ends in this generic
			// wrap.
			throw new DispatcherException(e.getMessage(), e);
		}
	}
}
