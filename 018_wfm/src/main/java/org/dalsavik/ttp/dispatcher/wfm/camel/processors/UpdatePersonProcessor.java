/*
 * Camel step that passes the exchange's MpiDTO to the MPI connector's updatePerson. It stores the
 * returned DTO under the MPI key in place of the one sent.
 */
package org.dalsavik.ttp.dispatcher.wfm.camel.processors;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.ErrorCode;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.MpiDTO;
import org.dalsavik.ttp.dispatcher.common.services.IMPIConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processor for calls to the MPI
 */
public class UpdatePersonProcessor extends CommonProcessor implements org.apache.camel.Processor {

	Logger logger = LoggerFactory.getLogger(this.getClass());
    private volatile IMPIConnector connector = null;

    /**
     * Constructor
     * @param connector MPI connector
     */
    public UpdatePersonProcessor(IMPIConnector connector) {
        this.connector = connector;
    }

    @Override
    public void process(Exchange exchange) throws Exception {
        DispatcherDto dto = (DispatcherDto) exchange.getIn().getBody();

        // adds data from the DTO to MDC for later log entries
        addMDC(dto);

        MpiDTO mpiDto = (MpiDTO) dto.getDTOGeneric(DispatcherDto.DtoType.MPI);
        // Any exception from the connector or from storing the result is logged and recorded on
        // the DispatcherDto as DISPATCHER_ERROR. It is then rethrown wrapped in a
        // DispatcherException, so the route fails.
        try {
            mpiDto = connector.updatePerson(mpiDto);
            dto.addDTO(DispatcherDto.DtoType.MPI, mpiDto);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            dto.addError(ErrorCode.DISPATCHER_ERROR, e);
            throw new DispatcherException(e.getMessage(), e);
        }
        // Only reached on success; the DTO was changed in place and is set back as the body.
        exchange.getIn().setBody(dto);
    }

}
