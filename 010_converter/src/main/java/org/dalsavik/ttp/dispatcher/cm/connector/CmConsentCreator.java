/*
 * Reads consent templates from the consent service and converts them to empty Consent objects.
 * Each call looks the service up by its JNDI name through the injected service manager. It returns
 * null when the service throws UnknownObjectException and wraps any other failure in a
 * DispatcherException carrying the cause's message.
 */
package org.dalsavik.ttp.dispatcher.cm.connector;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.dalsavik.ttp.dispatcher.cm.converter.ConsentConverter;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.logging.LoggingInterceptor;
import org.dalsavik.ttp.dispatcher.common.model.Consent;
import org.dalsavik.ttp.dispatcher.common.monitoring.TimeMeasuringInterceptor;
import org.dalsavik.ttp.dispatcher.common.services.IConsentCreator;
import org.dalsavik.ttp.dispatcher.common.services.IServiceManager;
import org.evrinor.dalsavik.ganimed.ttp.cm2.CMManager;
import org.evrinor.dalsavik.ganimed.ttp.cm2.dto.ConsentTemplateKeyDTO;
import org.evrinor.dalsavik.ganimed.ttp.cm2.exceptions.UnknownObjectException;

/**
 * Empty consents from the templates of the consent service; identifier is the template name.
 */
@Stateless
@Local(IConsentCreator.class)
@Interceptors({ TimeMeasuringInterceptor.class, LoggingInterceptor.class })
public class CmConsentCreator implements IConsentCreator {

	// Injected by the container and only read here; the tests set it by reflection under this
	// exact name.
	@EJB
	private volatile IServiceManager sManager;

	@Override
	public Consent getLatestConsentForDomain(String domain, String identifier) throws DispatcherException {
		try {
			// Latest means the template the service marks as current for this domain and
			// identifier.
			return ConsentConverter.fromConsentTemplateDTO(getCMManager().getCurrentConsentTemplate(domain, identifier));
		} catch (UnknownObjectException e) {
			return null;
		} catch (Exception e) {
			throw new DispatcherException(e.getMessage(), e);
		}
	}

	@Override
	public Consent getConsent(String domain, String identifier, String consentVersion) throws DispatcherException {
		try {
			return ConsentConverter.fromConsentTemplateDTO(getCMManager().getConsentTemplate(new ConsentTemplateKeyDTO(domain, identifier, consentVersion)));
		} catch (UnknownObjectException e) {
			return null;
		} catch (Exception e) {
			throw new DispatcherException(e.getMessage(), e);
		}
	}

	// Uses the JNDI name held by CmEjbConnector, so both beans reach the same service.
	private CMManager getCMManager() throws Exception {
		return (CMManager) sManager.lookupJNDI(CmEjbConnector.CM_MANAGER);
	}
}
