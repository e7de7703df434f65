/*
 * Camel step that finds an MPI identifier and then replaces the MPI entry of the DispatcherDto
 * with the person the MPI connector returns for it. The identifier comes from the person in an
 * existing MPI DTO. When there is no MPI DTO, it comes from the original value of the last
 * pseudonym in the SEQUENCE_PSN DTO. A missing or non-numeric identifier, or a connector failure,
 * is recorded on the DispatcherDto and thrown as a DispatcherException.
 */
package org.dalsavik.ttp.dispatcher.wfm.camel.processors;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.ErrorCode;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.MpiDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SequencePsnDTO;
import org.dalsavik.ttp.dispatcher.common.services.IMPIConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetPersonByMpiProcessor extends CommonProcessor implements Processor {

	Logger logger = LoggerFactory.getLogger(this.getClass());
	private volatile IMPIConnector connector;

	public GetPersonByMpiProcessor(IMPIConnector c) {
		this.connector = c;
	}

	@Override
	public void process(Exchange m) throws Exception {

		DispatcherDto dto = (DispatcherDto) m.getIn().getBody();
		MpiDTO d = dto.getDTOGeneric(DispatcherDto.DtoType.MPI);
		addMDC(dto);
		String mpiid = null;

		if (d == null) {
			// If MpiDto is null, get MPIID from LastOriginalValue in
			// SequencePsnDto
			d = new MpiDTO(null);
			SequencePsnDTO psnDto = dto.getDTOGeneric(DispatcherDto.DtoType.SEQUENCE_PSN);
			String lastOrigValue = psnDto.getLastPSN().getOrigValue();
			if (lastOrigValue == null) {
				DispatcherException e = new DispatcherException("Could not find MPIID");
				dto.addError(ErrorCode.DISPATCHER_ERROR, e);
				throw new DispatcherException(e.getMessage(), e);
			}
			try {
				// Parsing the value and printing it back rejects non-numeric text and also
				// normalises it; for example, an original value of 0042 is looked up as 42.
				Long mpiidOrg = Long.parseLong(lastOrigValue);
				mpiid = mpiidOrg.toString();
			} catch (NumberFormatException ex) {
				// LastOrigValue is not a MPIID
				DispatcherException e = new DispatcherException(
						"Could not find MPIID. LastOriginalValue in PSN is '" + lastOrigValue + "'");
				dto.addError(ErrorCode.DISPATCHER_ERROR, e);
				throw new DispatcherException(e.getMessage(), e);
			}

		} else {
			// Take the MPIID from the person in the MpiDTO
			mpiid = d.getPerson().getMpiid().getValue();
			if (mpiid == null) {
				DispatcherException e = new DispatcherException("Could not find MPIID");
				dto.addError(ErrorCode.DISPATCHER_ERROR, e);
				throw new DispatcherException(e.getMessage(), e);
			}
		}
		try {
			// Get Person by MPIID
			d = connector.findPersonMpiDtoByMPIID(mpiid);
			dto.addDTO(DispatcherDto.DtoType.MPI, d);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			dto.addError(ErrorCode.DISPATCHER_ERROR, e);
			throw new DispatcherException(e.getMessage(), e);
		}

		m.getIn().setBody(dto);

	}

}
