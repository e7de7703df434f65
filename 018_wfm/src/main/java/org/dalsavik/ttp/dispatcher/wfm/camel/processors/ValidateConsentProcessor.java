/*
 * Camel step that has the Consent Manager validate the consent carried in the exchange's
 * AddConsentDTO, passing along its revoke flag. The validated consent replaces the one sent. An
 * invalid consent is only recorded as CONSENT_NOT_VALID on the DispatcherDto; nothing is thrown,
 * so the route carries on.
 */
package org.dalsavik.ttp.dispatcher.wfm.camel.processors;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.dalsavik.ttp.dispatcher.common.exception.ErrorCode;
import org.dalsavik.ttp.dispatcher.common.model.dto.AddConsentDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.services.ICMConnector;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processor for calls to the Consent Manager
 */
public class ValidateConsentProcessor extends ConsentProcessor implements org.apache.camel.Processor {

	Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Constructor
     * @param connector Consent Manager connector
     * @param config Config Manager
     */
    public ValidateConsentProcessor(ICMConnector connector, IConfigManager config) {
        super(connector, config);
    }

    @Override
    public void process(Exchange exchange) throws Exception {
        DispatcherDto dto = (DispatcherDto) exchange.getIn().getBody();

        // adds data from the DTO to MDC for later log entries
        addMDC(dto);
        AddConsentDTO addConsentDto = (AddConsentDTO) dto.getDTOGeneric(DispatcherDto.DtoType.ADD_CONSENT);

        try {
            addConsentDto.setConsent(connector.validateConsent(addConsentDto.getConsent(), addConsentDto.isRevoke()));
        } catch (Exception e) {
			logger.info("Consent not valid");
            dto.addError(ErrorCode.CONSENT_NOT_VALID, null);
            return;
        }

        if (!addConsentDto.getConsent().isValid()) {
            dto.addError(ErrorCode.CONSENT_NOT_VALID, null);
        }
        exchange.getIn().setBody(dto);
    }


}
