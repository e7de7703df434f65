/*
 * Camel error step that copies an error code and an exception from exchange properties onto the
 * DispatcherDto and always marks it ERROR.
 */
package org.dalsavik.ttp.dispatcher.wfm.camel.processors;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.ErrorCode;
import org.dalsavik.ttp.dispatcher.common.model.dto.DTOStatus;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;

public class ErrorProcessor implements Processor {

	@Override
	public void process(Exchange m) throws Exception {
		DispatcherDto dto = (DispatcherDto) m.getIn().getBody();
		Object err = m.getProperty("exchange.header.error.code");
		Object ex = m.getProperty("exchange.header.error.exception");
		// Without an ErrorCode property nothing is recorded, but the status still becomes ERROR; a
		// code without an Exception gets a placeholder DispatcherException.
		if (err != null && err instanceof ErrorCode) {
			if (ex != null && ex instanceof Exception) {
				dto.addError((ErrorCode) err, (Exception) ex);
			} else {
				dto.addError((ErrorCode) err, new DispatcherException(
						"No details for error specified"));
			}
		}
		dto.setStatus(DTOStatus.ERROR);
		m.getIn().setBody(dto);
	}

}
