/*
 * Camel step that asks the Consent Manager, for each policy query carried in the exchange's
 * DispatcherDto, whether consent exists. It writes the answer into that query's status. The DTO is
 * read from the message body, changed in place and set back as the body.
 */
package org.dalsavik.ttp.dispatcher.wfm.camel.processors;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.ErrorCode;
import org.dalsavik.ttp.dispatcher.common.exception.LogErrorCodeGenerator;
import org.dalsavik.ttp.dispatcher.common.model.Policy;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.PolicyQueryDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.QueryConsentDTO;
import org.dalsavik.ttp.dispatcher.common.services.ICMConnector;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processor for calls to the Consent Manager
 */
public class QueryConsentProcessor extends ConsentProcessor implements org.apache.camel.Processor {

	Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Constructor
     * @param connector Consent Manager connector
     * @param config Config Manager
     */
    public QueryConsentProcessor(ICMConnector connector, IConfigManager config) {
        super(connector, config);
    }

    @Override
    public void process(Exchange exchange) throws Exception {
        DispatcherDto dto = (DispatcherDto) exchange.getIn().getBody();

        // adds data from the DTO to MDC for later log entries
        addMDC(dto);

        QueryConsentDTO queryDto = (QueryConsentDTO) dto.getDTOGeneric(DispatcherDto.DtoType.QUERY_CONSENT);
        // Queries are handled in order. A failure on one stops the loop, so earlier queries keep
        // their TRUE/FALSE status and later ones are left untouched.
        for (PolicyQueryDTO pq : queryDto.getQueries()) {
            try {
                boolean isConsented = connector.isConsented(pq, pq.getConfig());
				logger.debug("Policy '{}' from SignerId '{}' is consented ? '{}'", pq.getPolicyId(), pq.getPatientId(), isConsented);
                pq.getQuery().setStatus(isConsented ? Policy.PolicyStatus.TRUE : Policy.PolicyStatus.FALSE);
            } catch (DispatcherException e) {
				// Only DispatcherException is caught here: it is logged, recorded on the DTO and
				// rethrown so the route fails. Other exceptions pass through without an error
				// entry.
				logger.error(LogErrorCodeGenerator.genErrCode() + e.getMessage(), e);
                dto.addError(ErrorCode.DISPATCHER_ERROR, e, true);
                throw e;
            }
        }
        exchange.getIn().setBody(dto);
    }
    
   
}
