/*
 * Camel step that stores the value-pseudonym pairs of the INSERT_PSNVALUEPAIR DTO in that DTO's
 * domain through the pseudonym connector; it sets no MDC value and leaves the body unchanged.
 */
package org.dalsavik.ttp.dispatcher.wfm.camel.processors;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.InsertPSNValuePairsDTO;
import org.dalsavik.ttp.dispatcher.common.services.IPSNConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsertPSNValuePairsProcessor extends CommonProcessor implements Processor {

	protected volatile IPSNConnector c;
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	public InsertPSNValuePairsProcessor(IPSNConnector connector) {
		this.c = connector;
	}

	@Override
	public void process(Exchange exchange) throws Exception {
		DispatcherDto dto = (DispatcherDto) exchange.getIn().getBody();
		InsertPSNValuePairsDTO d = dto.getDTOGeneric(DispatcherDto.DtoType.INSERT_PSNVALUEPAIR);

		// Exceptions from the connector are not caught here and leave process before the debug
		// line runs.
		c.insertValuePsnPairs(d.getPsnPairs(), d.getDomain());

		logger.debug("ValuePairs saved");

	}
}
