/*
 * Camel step that fills a chain of pseudonyms level by level. The lowest level is pseudonymised
 * from the start value, and each higher level from the pseudonym found for the level below it. The
 * DTO's generate flag decides whether pseudonyms are created when missing or only looked up. When
 * every level is done, the DTO is marked completed and stored back.
 */
package org.dalsavik.ttp.dispatcher.wfm.camel.processors;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.lang3.StringUtils;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.HierarchicalPsnDTO;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.dispatcher.common.services.IPSNConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class HierarchicalPsnProcessor extends PsnProcessor implements
		Processor {

	Logger logger = LoggerFactory.getLogger(this.getClass());

	public HierarchicalPsnProcessor(IPSNConnector connector, IConfigManager c) {
		super(connector, c);
	}

	@Override
	public void process(Exchange m) throws Exception {
		DispatcherDto dto = (DispatcherDto) m.getIn().getBody();

		Object psnDto = dto.getDTO(DispatcherDto.DtoType.HIERARCHICAL_PSN);
		validateDto(HierarchicalPsnDTO.class, psnDto, dto);
		HierarchicalPsnDTO hPsnDto = (HierarchicalPsnDTO) psnDto;

		// firstKey shows the levels are held in a sorted map, so keys come in ascending order and
		// the level below is handled before it is read; for levels 1, 2 and 3, start value S
		// yields P1, P1 yields P2 and P2 yields P3.
		for (Integer level : hPsnDto.getDomainPSNs().keySet()) {
			String domain = hPsnDto.getPSN(level).getDomain();

			String originalValue;

			if (level.intValue() == hPsnDto.getDomainPSNs().firstKey().intValue()) {
				originalValue = hPsnDto.getStartValue();
			} else {
				originalValue = hPsnDto.getPSN(level.intValue() - 1).getPsn();
			}

			// An empty input skips the level with a warning and leaves its pseudonym as it was,
			// while an empty result aborts with a ValidationException.
			if (StringUtils.isEmpty(originalValue)) {
				logger.warn("### No identifier found to get a PSN");
				continue;
			}

			String psn;
			if (hPsnDto.isGenerate()) {
				psn = getOrCreatePsn(domain, originalValue);
			} else {
				psn = getPsn(domain, originalValue);
			}
			// Check if the psn is found
			if (StringUtils.isEmpty(psn)) {
				throw new ValidationException("No value for domain '" + domain + "' and psn '" + originalValue
						+ "' found ");
			}

			hPsnDto.getPSN(level).setPsn(psn);

		}

		hPsnDto.setCompleted(true);
		dto.addDTO(DispatcherDto.DtoType.HIERARCHICAL_PSN, hPsnDto);

	}

}
