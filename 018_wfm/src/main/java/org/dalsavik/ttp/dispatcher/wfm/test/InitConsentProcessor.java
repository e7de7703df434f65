/*
 * Fills in the consent's signer ids from the hierarchical PSNs before the consent is added. Both
 * DTOs are fetched from the DispatcherDto body and passed to the inherited validateDto before the
 * casts. The PSN at index 1 becomes the only signer id.
 */
package org.dalsavik.ttp.dispatcher.wfm.test;

import java.util.ArrayList;
import java.util.List;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.dalsavik.ttp.dispatcher.common.model.SignerId;
import org.dalsavik.ttp.dispatcher.common.model.dto.AddConsentDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.HierarchicalPsnDTO;
import org.dalsavik.ttp.dispatcher.wfm.camel.processors.CommonProcessor;

public class InitConsentProcessor extends CommonProcessor implements Processor {

	@Override
	public void process(Exchange exchange) throws Exception {

		DispatcherDto dto = (DispatcherDto) exchange.getIn().getBody();
		Object psnDto = dto.getDTO(DispatcherDto.DtoType.HIERARCHICAL_PSN);
		validateDto(HierarchicalPsnDTO.class, psnDto, dto);
		Object consentDto = dto.getDTO(DispatcherDto.DtoType.ADD_CONSENT);
		validateDto(AddConsentDTO.class, consentDto, dto);
		HierarchicalPsnDTO PSNs = (HierarchicalPsnDTO) psnDto;
		AddConsentDTO consent = (AddConsentDTO) consentDto;
		List<SignerId> IDs = new ArrayList<>();
		// The signer id pairs the fixed key "test" with the PSN at index 1, which the preceding
		// getHierarchicalPSNs step is expected to have filled in.
		IDs.add(new SignerId("test", PSNs.getPSN(1).getPsn()));
		
		// Sets the consent's signer ids to this one-entry list.
		consent.getConsent().setSignerIds(IDs);

	}

}
