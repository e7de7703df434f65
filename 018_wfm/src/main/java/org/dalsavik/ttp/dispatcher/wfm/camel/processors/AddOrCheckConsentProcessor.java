/*
 * Camel step that either stores consents or checks that they exist, depending on a flag fixed at
 * construction, through the connector inherited from ConsentProcessor. process reads the
 * DispatcherDto body, prefers a non-empty list of consent DTOs over a single one, validates the
 * chosen value and passes each entry to addConsent or checkConsent. Those two methods record a
 * missing domain or missing signer IDs on the DispatcherDto instead of throwing, so a list keeps
 * being processed after a bad entry. The same DispatcherDto is then set back as the body.
 */
package org.dalsavik.ttp.dispatcher.wfm.camel.processors;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.lang3.StringUtils;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.ErrorCode;
import org.dalsavik.ttp.dispatcher.common.model.Consent;
import org.dalsavik.ttp.dispatcher.common.model.SignerId;
import org.dalsavik.ttp.dispatcher.common.model.dto.AddConsentDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.CheckConsentDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.DTOStatus;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.services.ICMConnector;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddOrCheckConsentProcessor extends ConsentProcessor implements Processor {

	/**
	 * Fixed per instance: false sends process down the ADD_CONSENT paths, true down the
	 * CHECK_CONSENT paths.
	 */
	private boolean check = false;

	public AddOrCheckConsentProcessor(ICMConnector c, IConfigManager config,
			boolean check) {
		super(c,config);
		this.check = check;
	}


	Logger logger = LoggerFactory.getLogger(this.getClass());
	@Override
	public void process(Exchange m) throws Exception {
		logger.trace(">> processing Consent");
		DispatcherDto dto = (DispatcherDto) m.getIn().getBody();
		addMDC(dto);
		Object c;

		if (!check) {
			c = dto.getDTO(DispatcherDto.DtoType.ADD_CONSENT_LIST);
			// A null or empty list falls back to the single-DTO key, and the step throws only when
			// both are absent.
			if (c != null && !((List<?>) c).isEmpty()) {
				// This validation only confirms that the value is a List; each element is cast to
				// AddConsentDTO as the loop reads it.
				validateDto(List.class, c, dto);
				for (AddConsentDTO a : (List<AddConsentDTO>) c) {
					addConsent(a,dto);
				}
			} else {
				c = dto.getDTO(DispatcherDto.DtoType.ADD_CONSENT);
				if (c == null) {
					throw new DispatcherException("no consent dto found.");
				}
				validateDto(AddConsentDTO.class, c, dto);
				addConsent((AddConsentDTO) c,dto);
			}
		} else {
			c = dto.getDTO(DispatcherDto.DtoType.CHECK_CONSENT_LIST);
			if (c != null && !((List<?>) c).isEmpty()) {
				validateDto(List.class, c, dto);
				for (CheckConsentDTO a : (List<CheckConsentDTO>) c) {
					checkConsent(a,dto);
				}
			} else {
				c = dto.getDTO(DispatcherDto.DtoType.CHECK_CONSENT);
				if (c == null) {
					throw new DispatcherException("no consent dto found.");
				}
				validateDto(CheckConsentDTO.class, c, dto);
				checkConsent((CheckConsentDTO) c,dto);
			}
		}
		m.getIn().setBody(dto);
		logger.trace("<< processing Consent");
	}

	public void addConsent(AddConsentDTO dto, DispatcherDto ddto) throws DispatcherException {
		Consent consent = dto.getConsent();
			String domain = consent.getDomainName();
			// Copying into a set drops duplicate signer IDs, so two equal IDs count once in the
			// emptiness check below.
			Set<SignerId> IDs = new HashSet<SignerId>(consent.getSignerIds());
			// The domain is checked first: a consent with no domain and no IDs records only the
			// domain error, and the connector is not called.
			if(StringUtils.isEmpty(domain)) {
				ddto.addError(ErrorCode.CONFIGURATION_ERROR, new DispatcherException("No Consent-Domain found"));
				ddto.setStatus(DTOStatus.ERROR);
			}
			else if(IDs.size()==0) {
				ddto.addError(ErrorCode.CONFIGURATION_ERROR, new DispatcherException("No identifier found"));
				ddto.setStatus(DTOStatus.ERROR);
			} else {
				logger.trace(">> adding Consent");
				connector.addConsent(consent);
				logger.trace("<< adding Consent");
			}

	}

	public CheckConsentDTO checkConsent(CheckConsentDTO dto,DispatcherDto ddto) throws DispatcherException {
		Consent consent = dto.getConsent();
		String domain = consent.getDomainName();
		Set<SignerId> IDs = new HashSet<SignerId>(consent.getSignerIds());
		if(StringUtils.isEmpty(domain)) {
			ddto.addError(ErrorCode.CONFIGURATION_ERROR, new DispatcherException("No Consent-Domain found"));
			ddto.setStatus(DTOStatus.ERROR);
		}
		else if(IDs.size()==0) {
			ddto.addError(ErrorCode.CONFIGURATION_ERROR, new DispatcherException("No identifier found"));
			ddto.setStatus(DTOStatus.ERROR);
		} else {
			// The connector's answer is written onto the CheckConsentDTO, which is also the object
			// returned; when validation fails, its exists value is left as it was.
			boolean r = connector.checkConsentExists(domain, IDs);
			dto.setExists(r);
		}
		return dto;
	}




}
