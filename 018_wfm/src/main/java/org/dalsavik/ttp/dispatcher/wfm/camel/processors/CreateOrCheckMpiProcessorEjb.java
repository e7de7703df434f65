/*
 * Variant of the MPI create-or-check step whose connector is injected by the container as the EJB
 * named MpiEjbConnector instead of being passed in. It declares process without implementing
 * Camel's Processor and sets no MDC value. Otherwise it checks or requests the MPI DTO according
 * to its persist flag, rejects query actions and stores the result under the MPI key.
 */
package org.dalsavik.ttp.dispatcher.wfm.camel.processors;

import javax.ejb.EJB;
import javax.transaction.NotSupportedException;

import org.apache.camel.Exchange;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.ErrorCode;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.MpiAction;
import org.dalsavik.ttp.dispatcher.common.model.dto.MpiDTO;
import org.dalsavik.ttp.dispatcher.common.services.IMPIConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class CreateOrCheckMpiProcessorEjb extends CommonProcessor {

	Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Injection happens only when the container creates the instance; an instance built with new
	 * keeps this field null.
	 */
	@EJB(beanName="MpiEjbConnector")
	private IMPIConnector connector;

	public void process(Exchange m) throws Exception {

		DispatcherDto dto = (DispatcherDto) m.getIn().getBody();
		MpiDTO d = dto.getDTOGeneric(DispatcherDto.DtoType.MPI);

		try {
			if (d == null) {
				DispatcherException e = new DispatcherException("Needed DTO ("
						+ MpiDTO.class + ") not found");
				dto.addError(ErrorCode.DISPATCHER_ERROR, e);
				throw new DispatcherException(e.getMessage(), e);
			} else {

				if (!d.getAction().equals(MpiAction.CREATE_PERSON) && !d.getAction().equals(MpiAction.CHECK_PERSON)) {
					if (d.getAction().equals(MpiAction.QUERY_BY_MPIID)) {
						throw new NotSupportedException();
					} else if (d.getAction().equals(MpiAction.QUERY_BY_DEMOGRAPHIC_DATA)) {
						throw new NotSupportedException();
					}
				} else {
					if (!d.isPersist()) {
						d = connector.checkMPI(d);

					} else if (d.isPersist()) {
						d = connector.requestMPI(d);
					}
					logger.debug("Processed MpiDTO is {}", d.toString());
				}
				dto.addDTO(DispatcherDto.DtoType.MPI, d);
				logger.debug("### Mpi-Dto null in processor ? " + (dto.getDTOByString("MPI") == null));
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			dto.addError(ErrorCode.DISPATCHER_ERROR, e);
			throw new DispatcherException(e.getMessage(), e);
		}

		m.getIn().setBody(dto);

	}

}
