/*
 * Camel step for a single pseudonym request, using the deprecated DTO methods of PsnProcessor. It
 * either resolves a given pseudonym back to its original value or looks up the pseudonym for a
 * given original value. The filled SinglePsnDTO is stored again under the SINGLE_PSN key, and the
 * DispatcherDto is set back as the message body.
 */
package org.dalsavik.ttp.dispatcher.wfm.camel.processors;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.lang3.StringUtils;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.SinglePsnDTO;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.dispatcher.common.services.IPSNConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processor for single PSN requests
 */
@Deprecated
public class SinglePsnProcessor extends PsnProcessor implements Processor {

    /**
     * Constructor
     * @param connector PSN connector
     * @param config Config Manager
     */
    public SinglePsnProcessor(IPSNConnector connector, IConfigManager config) {
        super(connector, config);
    }

	Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public void process(Exchange exchange) throws Exception {
        DispatcherDto dto = (DispatcherDto) exchange.getIn().getBody();

        // adds data from the DTO to MDC for later log entries
        addMDC(dto);

        Object psnDto = dto.getDTO(DispatcherDto.DtoType.SINGLE_PSN);
        validateDto(SinglePsnDTO.class, psnDto, dto);

        SinglePsnDTO singlePsnDto = (SinglePsnDTO) psnDto;

        SinglePsnDTO result;

        // resolve PSN based on given PSN-value
        if (singlePsnDto.reversePSN()) {
            result = getValueFor(singlePsnDto);
        }
        else if (StringUtils.isEmpty(singlePsnDto.getOriginalValue()) == StringUtils.isEmpty(singlePsnDto.getValue())) {
			logger.error("Given '{}' has to have only one value for either orginialValue or PsnValue to get the counterpart", SinglePsnDTO.class.getName());
            throw new DispatcherException("Given DTO has to have only one value for either orginialValue or PsnValue to get the counterpart");
        }
        // resolve PSN based on given original value
        else {
            result = getPsn(singlePsnDto);
        }
        dto.addDTO(DispatcherDto.DtoType.SINGLE_PSN, result);
        exchange.getIn().setBody(dto);
    }
    
   
}
