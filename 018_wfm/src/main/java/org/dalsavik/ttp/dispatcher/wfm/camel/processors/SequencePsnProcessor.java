/*
 * Camel step that walks a SequencePsnDTO level by level. For each level it works out an input
 * value, a PSN domain and an action, then calls the inherited PsnProcessor methods to get, create
 * or resolve a pseudonym. Results are written into each level's PsnDTO, so a later level can chain
 * on the pseudonym or original value produced by the level before it. When all levels are done,
 * the sequence is marked completed and stored again under the SEQUENCE_PSN key.
 */
package org.dalsavik.ttp.dispatcher.wfm.camel.processors;

import java.util.List;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.lang3.StringUtils;
import org.dalsavik.commons.alias.IAliasService;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.MpiDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.PsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SequencePsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SourceValue;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.dispatcher.common.services.IPSNConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processor for multiple PSN requests
 */
public class SequencePsnProcessor extends PsnProcessor implements Processor {

	Logger logger = LoggerFactory.getLogger(this.getClass());
    volatile IAliasService aliasService;


    /**
     * Constructor
     * @param connector PSN connector
     * @param config Config Manager
     */
    public SequencePsnProcessor(IPSNConnector connector, IConfigManager config, IAliasService alias) {
        super(connector, config);
        aliasService = alias;
    }

    @Override
    public void process(Exchange exchange) throws Exception {
        DispatcherDto dto = (DispatcherDto) exchange.getIn().getBody();

        // adds data from the DTO to MDC for later log entries
        addMDC(dto);

        Object sDto = dto.getDTO(DispatcherDto.DtoType.SEQUENCE_PSN);
        validateDto(SequencePsnDTO.class, sDto, dto);

        SequencePsnDTO psnDto = (SequencePsnDTO) sDto;

        // The map offers firstKey, so it is sorted and levels run in ascending order. This order
        // is what lets a level read results its predecessor has just written.
        for (Integer level : psnDto.getDomainPSNs().keySet()) {

            PsnDTO p = psnDto.getPSN(level);

            // get start-value (if needed)
            String value = null;
            // Only the lowest level may start from outside data: its own fields, the sequence's
            // startValue or the MPI DTO. Any other source type on that level raises an exception.
            if (level.intValue() == psnDto.getDomainPSNs().firstKey()) {
                if (p.getSourceType().equals(SourceValue.ORIGINAL_VALUE)) {
                    // get initial value (original value) from PsnDTO
                    if (StringUtils.isNotEmpty(p.getOrigValue())) {
                        value = p.getOrigValue();
                    }
                    // no value given -> get value from startValue property of SequencePsnDTO
                    else {
                        value = psnDto.getStartValue();
                    }
                }
                else if (p.getSourceType().equals(SourceValue.MPIDTO_MPIID)) {
                    MpiDTO mpiDTO = (MpiDTO) dto.getDTOGeneric(DispatcherDto.DtoType.MPI);
                    // Needs an MPI DTO holding a person with an MPI id to already be on the
                    // DispatcherDto.
                    value = mpiDTO.getPerson().getMpiid().getValue();
                }
                // get initial value (PSN-value) from PsnDTO
                else if (p.getSourceType().equals(SourceValue.PSN)) {
                    if (StringUtils.isNotEmpty(p.getPsn())) {
                        value = p.getPsn();
                    }
                    // no value given -> get value from startValue property of SequencePsnDTO
                    else {
                        value = psnDto.getStartValue();
                    }
                }
                else if (p.getSourceType().equals(SourceValue.MPIDTO_FIRSTMPIID)) {
                    MpiDTO mpiDTO = (MpiDTO) dto.getDTOGeneric(DispatcherDto.DtoType.MPI);
                    value = mpiDTO.getFirstMPIID();
                }
                else {
                    throw  new DispatcherException("First PsnDTO has to have a SourceValueType of "
                    + SourceValue.ORIGINAL_VALUE + " or " + SourceValue.PSN + " or " + SourceValue.MPIDTO_MPIID);
                }
            }
            else {
                // Later levels take their value from their own fields or from the level just
                // below. A source type not listed here leaves value null.
                if (p.getSourceType().equals(SourceValue.ORIGINAL_VALUE)) {
                    value = p.getOrigValue();
                }
                else if (p.getSourceType().equals(SourceValue.PREVIOUS_ORIGINAL_VALUE)) {
                    // level-1 assumes consecutive keys. With levels 1, 2 and 3, level 2 reads
                    // level 1's result, which was set one iteration earlier. A gap such as 1, 3
                    // would ask for level 2, which is not in the map.
                    value = psnDto.getPSN(level-1).getOrigValue();
                }
                else if (p.getSourceType().equals(SourceValue.PSN)) {
                    value = p.getPsn();
                }
                else if (p.getSourceType().equals(SourceValue.PREVIOUS_PSN)) {
                    value = psnDto.getPSN(level-1).getPsn();
                }
            }

            // get/create domain
            String domain;
            switch (p.getDomainValue()){
                case PREDEFINED:
                    domain = p.getDomain();
                    break;
                case FROM_PSN_PREFIX:
                    logger.debug("GetDomainFromPrefix: value='{}', prefixRegex='{}', prefix: {}", value, p.getDomainPrefixRegex(), p.getDomainPrefix(value));
                    // The prefix is derived from the value, so the value must be known before the
                    // domain. Exactly one matching domain is accepted; none or several raise an
                    // exception.
                    List<String> domains = connector.getDomainByPrefix(p.getDomainPrefix(value));
                    if(domains != null && domains.size() == 1) {
                        domain = domains.get(0);
                        break;
                    }
                    throw new DispatcherException("No or more then one domain found for prefix '" + p.getDomainPrefix() + "'");
                case FROM_TEMPLATE:
                    // The domain name is taken from the template, and the domain is then created
                    // through the connector before it is used below.
                    domain = p.getDomainTemplate().getDomainName(true);
                    connector.createDomain(p.getDomainTemplate());
                    break;
                default:
                    throw new DispatcherException("No expected DomainValue found ("+p.getDomainValue()+")");
            }
            logger.debug("PsnAction: {}, SourceValueType: {}, SourceValue: {}, Domain: {}", p.getAction(), p.getSourceType(), value, domain);

            // Do things with PSN
            switch (p.getAction()) {
                case GET:
                    p.setPsn(getPsn(domain, value));
                    break;
                case GET_OR_GENERATE:
                    p.setPsn(getOrCreatePsn(domain, value));
                    break;
                case RESOLVE:
                    p.setOrigValue(getValueFor(domain, value));
                    break;
                default:
                    throw new DispatcherException("Don't know what to do with action " + p.getAction());
            }

        }

        // Reached only when every level succeeded, because any exception above leaves the loop
        // before this point.
        psnDto.setCompleted(true);
        dto.addDTO(DispatcherDto.DtoType.SEQUENCE_PSN, psnDto);
    }

}
