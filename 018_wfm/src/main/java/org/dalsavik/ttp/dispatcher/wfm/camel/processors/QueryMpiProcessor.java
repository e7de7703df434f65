/*
 * Camel step that sends the exchange's MpiDTO to the MPI connector and stores the returned DTO
 * back under the MPI key. Depending on the DTO's persist flag, the connector either only checks it
 * or requests it. Every failure is logged, recorded on the DispatcherDto as DISPATCHER_ERROR and
 * rethrown as a DispatcherException.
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
public class QueryMpiProcessor extends CommonProcessor implements org.apache.camel.Processor {

	Logger logger = LoggerFactory.getLogger(this.getClass());
    private volatile IMPIConnector connector = null;

    /**
     * Constructor
     * @param connector MPI connector
     */
    public QueryMpiProcessor(IMPIConnector connector) {
        this.connector = connector;
    }

    @Override
    public void process(Exchange exchange) throws Exception {
		DispatcherDto dto = (DispatcherDto) exchange.getIn().getBody();

		// adds data from the DTO to MDC for later log entries
		addMDC(dto);

        MpiDTO mpiDto = (MpiDTO) dto.getDTOGeneric(DispatcherDto.DtoType.MPI);
        try {
            // A missing MPI DTO is turned into an exception inside the try, so the catch below
            // also logs it, records it and wraps it again before it leaves the method.
            if (mpiDto == null) {
                DispatcherException e = new DispatcherException("Needed DTO (" + MpiDTO.class + ") not found");
                dto.addError(ErrorCode.DISPATCHER_ERROR, e);
                throw new DispatcherException(e.getMessage(), e);
            }

			// With persist false the step calls checkMPI, with true it calls requestMPI; the
			// connector's result replaces the local reference.
			if (!mpiDto.isPersist()) {
                mpiDto = connector.checkMPI(mpiDto);
            } else if (mpiDto.isPersist()) {
                mpiDto = connector.requestMPI(mpiDto);
            }

			logger.debug("Processed MpiDTO is {}", mpiDto.toString());

            // Re-adding under the MPI key makes the object the connector returned the one that
            // later steps read.
            dto.addDTO(DispatcherDto.DtoType.MPI, mpiDto);
			logger.debug("### Mpi-Dto null in processor ? " + (dto.getDTOByString(DispatcherDto.DtoType.MPI.name()) == null));
        } catch (Exception e) {
			logger.error(e.getMessage(), e);
            dto.addError(ErrorCode.DISPATCHER_ERROR, e);
            throw new DispatcherException(e.getMessage(), e);
        }
        exchange.getIn().setBody(dto);
    }

}
