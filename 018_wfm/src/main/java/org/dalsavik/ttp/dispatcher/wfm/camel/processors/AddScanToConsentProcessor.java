/*
 * Camel step that passes the consent held under UPDATE_CONSENT to the consent connector's
 * addScanToConsent and marks the DispatcherDto OK when that succeeds.
 */
package org.dalsavik.ttp.dispatcher.wfm.camel.processors;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.model.Consent;
import org.dalsavik.ttp.dispatcher.common.model.dto.AddConsentDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.DTOStatus;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.services.ICMConnector;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;

public class AddScanToConsentProcessor extends ConsentProcessor implements Processor {

	public AddScanToConsentProcessor(ICMConnector c, IConfigManager config) {
		super(c, config);
	}

	@Override
	public void process(Exchange m) throws Exception {
		DispatcherDto dto = (DispatcherDto) m.getIn().getBody();
		addMDC(dto);
		try {
			AddConsentDTO cDto = dto.getDTOGeneric(DispatcherDto.DtoType.UPDATE_CONSENT);
			Consent consent = cDto.getConsent();
			connector.addScanToConsent(consent);
			dto.setStatus(DTOStatus.OK);
			return;
		} catch(Exception e) {
			dto.setStatus(DTOStatus.ERROR);
			throw new DispatcherException(e);
		}

	}

}
